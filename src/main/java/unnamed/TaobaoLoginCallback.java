/*
 * Handles the reply to the url_tblogin request. A data object with token, user_id and first logs
 * the user in as HupanLoginCallback does, but with site type 1, then chains UserProfileCallback.
 * If any of those reads fails, the same data is read instead for session_id, checkcode_url and
 * subMsg. Failure closes the progress dialog, and onFinish clears isRequesting.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

public class TaobaoLoginCallback extends ApiRequest {
    final LoginActivity activity;

    public TaobaoLoginCallback(final LoginActivity loginActivity, final Context context) {
        super(context);
        activity = loginActivity;
    }

    public void onFailure(FailType failType, int code, String error, JSONObject response)
    {
        // Here the base failure handling runs before the dialog is dismissed, and loginType is not
        // touched.
        super.onFailure(failType, code, error, response);
        if(activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
        {
            activity.mProgressDialog.dismiss();
            activity.mProgressDialog = null;
        }
    }

    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        try{
            // getString, getLong and getBoolean throw JSONException on a missing or mistyped key,
            // and a null data object throws NullPointerException. Either way, control passes to
            // the catch block below.
            String userToken = data.getString("token");
            //UID
            long userId = data.getLong("user_id");
            // isFirst stays on the activity, where UserProfileCallback reads it to choose the next
            // screen.
            activity.isFirst = data.getBoolean("first");

            if(activity.isFirst){
                HupanUserLogTrack.recordLog(String.valueOf(userId), context);
                // On a first login, the per-user preferences named user_ plus the id (for example
                // user_42) get image_close, invite_close and family_close set to true.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("user_" + userId, 0);
                sharedPreferences.edit().putBoolean("image_close", true).putBoolean("invite_close", true).putBoolean("family_close", true).commit();
            }

            HupanApplication.getInstance().initDB(userId);

            SharedPreferences sp = activity.getSharedPreferences("hupan", 0);
            //当前用户
            CurrentUserInfo loginUserInfo = new CurrentUserInfo();
            loginUserInfo.setToken(userToken);
            loginUserInfo.setUserId(userId);
            loginUserInfo.setSiteType(1);
            HupanApplication.getInstance().setLoginedUserInfo(loginUserInfo);
            sp.edit().putString("strLoginUser", JsonUtils.toJson2(loginUserInfo)).commit();

            RequestParams params = new RequestParams();
            params.put("uid", userId + "");
            UserProfileCallback loginCallback = new UserProfileCallback(activity, context);
            loginCallback.execute(params);
        }catch(Exception localException){
            // The session id and check code URL are stored on the activity before getCode is
            // called.
            String sessionidString = JsonUtils.getStringFromObject(data, "session_id");
            activity.sessionId = sessionidString;

            String checkMsg = JsonUtils.getStringFromObject(data, "checkcode_url");
            activity.checkcodeUrl = checkMsg;
            activity.getCode();

            String errorMsg = JsonUtils.getStringFromObject(data, "subMsg");
            if(activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
                activity.mProgressDialog.dismiss();
            // The toast appears only for a non-null, non-empty subMsg.
            if(errorMsg != null && !"".equals(errorMsg))
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public String getUrl() {
        return activity.getString(R.string.url_tblogin);
    }

    @Override
    public void onFinish() {
        activity.isRequesting = false;
        super.onFinish();
    }
}
