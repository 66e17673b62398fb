/*
 * Shows a blocking progress dialog while the request runs and dismisses it in onFinish. On success
 * logIn reads the token and user id from data. It opens that user's database, makes the user
 * current in HupanApplication and saves the same info as JSON in preferences. The profile step
 * then opens with FROM_MAIL and the entered name, and step one is finished.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterInfoActivity;
import com.taobao.hupan.activity.RegisterStepOneActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

/**
 * Creates an account from mail, name and password. The new account is logged in (site type 0),
 * as the profile step that follows sends its data as this user.
 */
public class EmailRegisterCallback extends ApiRequest {

	final RegisterStepOneActivity activity;

	public EmailRegisterCallback(RegisterStepOneActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Indeterminate and not cancelable, so the user cannot close it before onFinish.
		activity.mProgressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.requesting), true, false);
	}

	/** Logs the new account of a registration answer in (site type 0) and saves the login; returns data. */
	static JSONObject logIn(Context context, JSONObject result) {
		JSONObject data = JsonUtils.getObjectFromObject(result, "data");
		String token = JsonUtils.getStringFromObject(data, "token");
		long userId = JsonUtils.getLongFromObject(data, "user_id");
		HupanApplication.getInstance().initDB(userId);
		CurrentUserInfo info = new CurrentUserInfo();
		info.setToken(token);
		info.setUserId(userId);
		info.setSiteType(0);
		HupanApplication.getInstance().setLoginedUserInfo(info);
		// Saved under strLoginUser in the hupan preferences with mode 0. commit writes
		// synchronously, before the next screen opens.
		context.getSharedPreferences("hupan", 0).edit()
				.putString("strLoginUser", JsonUtils.toJson2(info)).commit();
		return data;
	}

	@Override
	public void onSuccess(JSONObject result) {
		// Only the login side effects are needed here, so the returned data object is ignored.
		logIn(context, result);

		Intent intent = new Intent(context, RegisterInfoActivity.class);
		intent.putExtra("from", RegisterInfoActivity.FROM_MAIL);
		intent.putExtra("third_name", activity.userNameStr);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_email_register);
	}

	@Override
	public void onFinish() {
		// Nulling the field makes a second onFinish a no-op and lets a later onStart create a
		// fresh dialog.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
			activity.mProgressDialog = null;
		}
	}
}
