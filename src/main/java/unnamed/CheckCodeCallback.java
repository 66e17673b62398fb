/*
 * Sends the code check and reads data.status from the answer. On a true status it passes
 * FROM_PHONE and the phone number kept on the step-one screen to the next screen. A false status
 * does nothing, so the user stays on step one with no message.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterInfoActivity;
import com.taobao.hupan.activity.RegisterStepOneActivity;

import org.json.JSONObject;

/**
 * Checks the registration code; a true status moves on to the profile step of a phone sign-up.
 */
public class CheckCodeCallback extends ApiRequest {

	final RegisterStepOneActivity activity;

	public CheckCodeCallback(RegisterStepOneActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		if (JsonUtils.getBooleanFromObject(object, "status")) {
			Intent intent = new Intent(context, RegisterInfoActivity.class);
			intent.putExtra("from", RegisterInfoActivity.FROM_PHONE);
			intent.putExtra("phoneNumber", activity.phoneNumber);
			activity.startActivity(intent);
			// Step one is finished, so Back from the profile step does not return to code entry.
			activity.finish();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_check_code);
	}
}
