/*
 * Fetches the profile at url_profile, saves it as a User row and then finishes the login activity.
 * If the activity's isFirst is set, it opens RegisterInfoActivity with the name and avatar.
 * Otherwise it preloads data, opens SetLockActivity when the launching intent carried from_lock
 * (else ShareListActivity), and starts alarm push. onFinish clears isRequesting and closes the
 * progress dialog.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.activity.RegisterInfoActivity;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.lock.SetLockActivity;
import com.taobao.hupan.model.User;
import com.taobao.hupan.push.AlarmPushManager;

import org.json.JSONObject;

public class UserProfileCallback extends ApiRequest {
    final LoginActivity activity;

    public UserProfileCallback(final LoginActivity loginActivity, final Context context) {
        super(context);
        activity = loginActivity;
    }

    public void onSuccess(JSONObject response) {
        activity.mImm.hideSoftInputFromWindow(activity.mAccount.getWindowToken(), 0);
        activity.mImm.hideSoftInputFromWindow(activity.mPassword.getWindowToken(), 0);
        String tempname;
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        User user = new User();
        ModelJsonParser.parseUser(data, user);
        DatabaseManager.getInstance().syncReplace(User.class, user.getContentValues(), true);
        if(activity.isFirst){//第一次登录，跳转到RegisterInfoActivity
            Intent localIntent = new Intent(context, RegisterInfoActivity.class);
            tempname = user.getUserName();
            localIntent.putExtra("third_name", tempname);
            // RegisterInfoActivity receives from as 3; third_name and avatar come from the parsed
            // profile.
            localIntent.putExtra("from", 3);
            tempname = user.getAvatar();
            localIntent.putExtra("avatar", tempname);
            activity.startActivity(localIntent);
            activity.finish();
        }else{
            activity.preLoadDatas();
            String strFromType = activity.getIntent().getStringExtra("from_lock");
            //if from_lock跳到设置密码页面
            if (strFromType != null) {
                Intent setLockIntent = new Intent(context, SetLockActivity.class);
                setLockIntent.putExtra("from_lock", "from_lock");
                activity.startActivity(setLockIntent);
            } else {
                Intent intent = new Intent(context, ShareListActivity.class);
                activity.startActivity(intent);
            }
            // 开启报警接收
            AlarmPushManager.getInstance(activity).startAlarmIfOnline();
            // finish is called in both branches, so the login activity is closed after either
            // target starts.
            activity.finish();
        }

    }

    public String getUrl() {
        return activity.getString(R.string.url_profile);
    }

    @Override
    public void onFinish() {
        activity.isRequesting = false;
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
            // The dialog field is nulled after dismissal, so later null checks in the login
            // callbacks see no dialog.
            activity.mProgressDialog = null;
        }
    }
}
