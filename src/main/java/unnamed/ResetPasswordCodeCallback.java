/*
 * Handles the check of a password reset code. When "status" inside "data" is true, it opens the
 * new-password screen with the phone number and the entered code as extras and closes this screen.
 * A false status does nothing here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ForgetPwdActivity;
import com.taobao.hupan.activity.SetNewPwdActivity;

import org.json.JSONObject;

public class ResetPasswordCodeCallback extends ApiRequest {

	final ForgetPwdActivity activity;

	public ResetPasswordCodeCallback(ForgetPwdActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		boolean status = JsonUtils.getBooleanFromObject(object, "status");
		if(status){
			Intent intent = new Intent(context,SetNewPwdActivity.class);
			intent.putExtra("phoneNumber", activity.phoneNumber);
			// The code is read from the edit field when the reply arrives, so any edit made during
			// the request is what gets passed on.
			intent.putExtra("check_code", activity.mCodeEdit.getText().toString());
			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_reset_password_code);
	}
	
	@Override
	public void onFinish() {
		// isRequesting is cleared before the base onFinish runs.
		activity.isRequesting = false;
		super.onFinish();
	}

}
