/*
 * Handles the reply to a password recovery request. A true "status" inside "data" shows a long
 * toast, opens the login screen and closes the recovery screen. Any other result shows a short
 * error toast. onFinish clears the activity's isRequesting flag before the base handling runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ForgetPwdActivity;
import com.taobao.hupan.activity.LoginActivity;

import org.json.JSONObject;

public class FindPasswordCallback extends ApiRequest {

	final ForgetPwdActivity activity;

	public FindPasswordCallback(ForgetPwdActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		boolean status = JsonUtils.getBooleanFromObject(object, "status");
		if(status){
			Toast toast = Toast.makeText(context,
					activity.getString(R.string.find_password_mail), Toast.LENGTH_LONG);
			toast.show();
			//跳转到登录页
			Intent intent = new Intent(activity,LoginActivity.class);
			activity.startActivity(intent);
			// The recovery screen is finished so that Back from the login screen does not return
			// to it.
			activity.finish();
		}else{
			Toast.makeText(context,
					activity.getString(R.string.find_password_error), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_forget_pwd);
	}

	@Override
	public void onFinish() {
		activity.isRequesting = false;
		super.onFinish();
	}

}
