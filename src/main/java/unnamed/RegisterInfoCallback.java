/*
 * An ApiRequest for RegisterInfoActivity that mirrors RegisterCallback, except that no login
 * happens here and the profile is the answer's data object itself.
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
 * Sends the profile step of a mail or third-party sign-up (the user is already logged in). The
 * answer holds the updated profile, which is stored before the timeline opens.
 */
public class RegisterInfoCallback extends ApiRequest {

	final RegisterInfoActivity activity;

	public RegisterInfoCallback(RegisterInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Blocks the form with a non-cancelable dialog until onFinish dismisses it.
		activity.mProgressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.requesting), true, false);
	}

	@Override
	public void onSuccess(JSONObject result) {
		User user = new User();
		// Unlike RegisterCallback, the profile is read straight from "data", not from data.user.
		ModelJsonParser.parseUser(JsonUtils.getObjectFromObject(result, "data"), user);
		DatabaseManager.getInstance().syncReplace(User.class, user.getContentValues(), true);

		activity.startActivity(new Intent(context, ShareListActivity.class));
		// The sign-up screen is closed so Back from the timeline skips it.
		activity.finish();
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_register_info);
	}

	@Override
	public void onFinish() {
		// Dismissing only a showing dialog and nulling the field keep a second onFinish from
		// touching a stale dialog.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
			activity.mProgressDialog = null;
		}
	}
}
