/*
 * Drives the activity's code-request state: success sets mGetState to 3, and a failure, after the
 * base handling, resets both mUpdateCode and mGetState to 0.
 */
package unnamed;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.AccountActivatingActivity;

import org.json.JSONObject;

/**
 * Asks the server to send the check code for binding a phone number by SMS.
 */
public class AccountCheckCodeCallback extends ApiRequest {

	final AccountActivatingActivity activity;

	public AccountCheckCodeCallback(AccountActivatingActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		activity.mGetState = 3;
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_account_check_code);
	}

	@Override
	public void onFailure(FailType type, int errorCode, String errorString,
			JSONObject data) {
		// Every failure type takes this path, so the activity always ends with both values at
		// zero.
		super.onFailure(type, errorCode, errorString, data);
		activity.mUpdateCode = 0;
		activity.mGetState = 0;
	}
}
