/*
 * Completes a password change when data has status true and a non-empty token. It stores the new
 * password and token in the saved login record, confirms with a toast, hides the keyboard for all
 * three password fields and closes the screen. Any other reply is ignored here.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ModifyPwdActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

public class PasswordModifyCallback extends ApiRequest {

    final ModifyPwdActivity activity;
    public PasswordModifyCallback(ModifyPwdActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        JSONObject jsObj = JsonUtils.getObjectFromObject(jsonobject, "data");
        boolean status = JsonUtils.getBooleanFromObject(jsObj, "status");
        String token = JsonUtils.getStringFromObject(jsObj, "token");
        if (status && !TextUtils.isEmpty(token)) {
            CurrentUserInfo user = HupanApplication.getInstance().getLoginedUserInfo();
            // With no logged-in record, a fresh one is made that holds only the new password and
            // the token.
            if (user == null) {
                user = new CurrentUserInfo();
            }
            user.setPassword(activity.mNewPwd.getText().toString());
            user.setToken(token);
            String userJson = JsonUtils.toJson2(user);
            SharedPreferences sp = activity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            // The record is saved as JSON under strLoginUser in private preferences. commit writes
            // synchronously, before the screen finishes.
            sp.edit().putString("strLoginUser", userJson).commit();
            Toast.makeText(context, context.getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();

            // Each field's window token is passed, so the keyboard closes whichever field had
            // focus.
            activity.mImm.hideSoftInputFromWindow(activity.mOldPwd.getWindowToken(), 0);
            activity.mImm.hideSoftInputFromWindow(activity.mNewPwd.getWindowToken(), 0);
            activity.mImm.hideSoftInputFromWindow(activity.mAgainNewPwd.getWindowToken(), 0);

            activity.finish();

        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_setting_password);
    }

}
