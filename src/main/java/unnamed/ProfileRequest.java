/*
 * Fetches a user profile. On success, it parses the "data" object into a User and replaces that
 * user's row in the local database with its content values. A missing "data" object leaves the
 * database untouched, and failures are ignored.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

class ProfileRequest extends ApiRequest {
	public ProfileRequest(Context context) {
		super(context);
	}

	@Override
	public void onFailure(FailType failtype, int what, String desc, JSONObject errResponse) {
	}

	@Override
	public void onSuccess(JSONObject jsonObj) {
		JSONObject data = JsonUtils.getObjectFromObject(jsonObj, "data");
		if (data != null) {
			User me = new User();
			ModelJsonParser.parseUser(data, me);
			DatabaseManager.getInstance().replace(User.class, me.getContentValues());
		}
	}

	@Override
	public String getUrl() {
		return context.getString(R.string.url_profile);
	}
}
