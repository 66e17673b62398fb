/*
 * Requests a login token for the start screen and copies the returned token and user id into the
 * application's logged-in user. An empty token or a zero id is skipped, so the existing value
 * stays. The activity's loginedUserInfo is then serialized as JSON into the "hupan" preferences
 * under strLoginUser. onStart is overridden empty, so the base class's start behavior does not run
 * for this request.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.StartActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

public class LoginTokenRequest extends ApiRequest {
	
	final StartActivity mActivity;

	public LoginTokenRequest(StartActivity activity, Context context) {
		super(context);
		mActivity = activity;
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		JSONObject dataObj = JsonUtils.getObjectFromObject(jsonObject, "data");
		// A response without a data object changes nothing.
		if (dataObj != null) {
			String loginToken = JsonUtils.getStringValue(dataObj, "token");
            long userId = JsonUtils.getLongFromObject(dataObj, "user_id");
            CurrentUserInfo user = HupanApplication.getInstance().getLoginedUserInfo();
            if (!TextUtils.isEmpty(loginToken)) {
                user.setToken(loginToken);
            }
            if (userId != 0) {
                user.setUserId(userId);
            }
            
            SharedPreferences preferences = mActivity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            Editor edit = preferences.edit();
            edit.putString("strLoginUser", JsonUtils.toJson2(mActivity.loginedUserInfo));
            edit.commit();
		}
		
	}

	@Override
	public void onStart() {
	}

	@Override
	public String getUrl() {
		return mActivity.getString(R.string.url_login_token);
	}
}
