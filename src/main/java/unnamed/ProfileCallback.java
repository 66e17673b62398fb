/*
 * Refreshes the current user's profile. It parses "data" into a new User kept on the activity and
 * updates that user's row in the database. Only the create count is copied onto the app's current
 * user. It then redraws the page with InitInfo and marks the request as successful.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class ProfileCallback extends ApiRequest {

	final HomePageActivity activity;

	public ProfileCallback(HomePageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		activity.mNewInfo = new User();
		ModelJsonParser.parseUser(object, activity.mNewInfo);
		DatabaseManager.getInstance().update(User.class,
				activity.mNewInfo.getContentValues());
		HupanApplication.getInstance().getCurrentUser().setCreateNum(
				activity.mNewInfo.getCreateNum());
		activity.InitInfo();
		// The flag is set last, so if an earlier step throws it keeps its previous value.
		activity.isRequestSuccess = true;
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_profile);
	}

}
