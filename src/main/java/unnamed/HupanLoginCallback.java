/*
 * Handles the reply to the url_login request. On success it opens the per-user database and saves
 * the token and user id as the logged-in user, both in the application and in the "hupan"
 * preferences. It then chains a UserProfileCallback for that id. Failure closes the progress
 * dialog, and onFinish clears the activity's isRequesting flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

public class HupanLoginCallback extends ApiRequest {
    final LoginActivity activity;

    public HupanLoginCallback(final LoginActivity loginActivity, final Context context) {
        super(context);
        activity = loginActivity;
    }

    public void onFailure(FailType failType, int code, String error, JSONObject response)
    {
        // Codes below 1000 reset loginType to 0, and codes of 1000 or more leave it unchanged.
        if(code < 1000)
            activity.loginType = 0;
        if(activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
        {
            activity.mProgressDialog.dismiss();
            activity.mProgressDialog = null;
        }
        super.onFailure(failType, code, error, response);
    }

    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        String token = JsonUtils.getStringFromObject(data, "token");
        long userId = JsonUtils.getLongFromObject(data, "user_id");
        HupanApplication.getInstance().initDB(userId);

        SharedPreferences sp = activity.getSharedPreferences("hupan", 0);
        CurrentUserInfo loginUserInfo = new CurrentUserInfo();
        loginUserInfo.setToken(token);
        loginUserInfo.setUserId(userId);
        // Site type 0 is stored for this login path; TaobaoLoginCallback stores 1 for its own.
        loginUserInfo.setSiteType(0);
        HupanApplication.getInstance().setLoginedUserInfo(loginUserInfo);
        // The user is serialized with JsonUtils.toJson2 under strLoginUser. commit writes it
        // synchronously, before the profile request is started.
        sp.edit().putString("strLoginUser", JsonUtils.toJson2(loginUserInfo)).commit();

        RequestParams params = new RequestParams();
        params.put("uid", userId + "");
        UserProfileCallback callback = new UserProfileCallback(activity, context);
        callback.execute(params);
    }

    public String getUrl() {
        return activity.getString(R.string.url_login);
    }

    @Override
    public void onFinish() {
        activity.isRequesting = false;
        super.onFinish();
    }
}
