/*
 * Handles the answer to the phone check code: when data.status is true the activity's phone number
 * goes onto the in-memory current user, is saved to the database and the screen closes; otherwise
 * only a toast shows.
 */
package unnamed;

import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.AccountActivatingActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

/**
 * Binds the phone number once the server accepts its check code, and stores it on the current
 * user.
 */
public class AccountActivatingCallback extends ApiRequest {

	final AccountActivatingActivity activity;

	public AccountActivatingCallback(AccountActivatingActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		if (JsonUtils.getBooleanFromObject(object, "status")) {
			User user = HupanApplication.getInstance().getCurrentUser();
			// phoneNumber is read when the answer arrives, so it is the number the activity holds
			// then.
			user.setPhoneNum(activity.phoneNumber);
			DatabaseManager.getInstance().update(User.class, user.getContentValues());
			activity.finish();
		} else {
			Toast.makeText(context, activity.getString(R.string.validate_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_account_activating);
	}
}
