/*
 * An ApiRequest whose callbacks drive RegisterInfoActivity: a blocking dialog while the request
 * runs, then login, a local profile save and the move to ShareListActivity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterInfoActivity;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

/**
 * Registers by phone with name, password and profile. The answer logs the new account in (site
 * type 0) and holds its profile (data.user), which is stored before the timeline opens.
 */
public class RegisterCallback extends ApiRequest {

	final RegisterInfoActivity activity;

	public RegisterCallback(RegisterInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Indeterminate and not cancelable, so the form cannot be sent again meanwhile; kept on
		// the activity so onFinish can dismiss it.
		activity.mProgressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.requesting), true, false);
	}

	@Override
	public void onSuccess(JSONObject result) {
		// The login step is shared with EmailRegisterCallback; the object it returns is where the
		// profile is read from.
		JSONObject data = EmailRegisterCallback.logIn(context, result);
		User user = new User();
		ModelJsonParser.parseUser(JsonUtils.getObjectFromObject(data, "user"), user);
		DatabaseManager.getInstance().syncReplace(User.class, user.getContentValues(), true);

		activity.startActivity(new Intent(context, ShareListActivity.class));
		// Finishing the form means Back from the timeline does not return to registration.
		activity.finish();
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_register);
	}

	@Override
	public void onFinish() {
		// The null and isShowing checks make a repeated onFinish harmless, and clearing the field
		// lets onStart show a fresh dialog next time.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
			activity.mProgressDialog = null;
		}
	}
}
