/*
 * Sets a new password and reports the outcome through the activity's fields. Success sets
 * mGetState to 3. On failure the base handling runs first, then mUpdateCode and mGetState go back
 * to 0. onFinish only calls the base method.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ForgetPwdActivity;

import org.json.JSONObject;

public class SetPasswordCallback extends ApiRequest {

	final ForgetPwdActivity activity;

	public SetPasswordCallback(ForgetPwdActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		activity.mGetState = 3;
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_setting_password);
	}
	
	@Override
	public void onFailure(FailType type, int errorCode, String errorString,
			JSONObject data) {
		super.onFailure(type, errorCode, errorString, data);
		activity.mUpdateCode = 0;
		activity.mGetState = 0;
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}

}
