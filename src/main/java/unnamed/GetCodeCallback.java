/*
 * Request whose outcome is written into RegisterStepOneActivity's fields. Success sets mGetState
 * to 3; failure runs the base handling, then resets mUpdateCode and mGetState to 0.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.RegisterStepOneActivity;

import org.json.JSONObject;

/**
 * Asks the server to send the registration check code by SMS.
 */
public class GetCodeCallback extends ApiRequest {

	final RegisterStepOneActivity activity;

	public GetCodeCallback(RegisterStepOneActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		activity.mGetState = 3;
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_get_code);
	}

	@Override
	public void onFailure(FailType type, int errorCode, String errorString,
			JSONObject data) {
		// The base failure handling runs before the activity's state is reset.
		super.onFailure(type, errorCode, errorString, data);
		activity.mUpdateCode = 0;
		activity.mGetState = 0;
	}
}
