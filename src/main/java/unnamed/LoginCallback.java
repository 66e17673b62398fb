/*
 * Handles the OAuth login response by making the returned token and user id the logged-in user,
 * saving that user, then requesting the profile through ProfileFetchCallback. The
 * first-registration flag seeds per-user preferences and is passed on, so the profile step knows
 * which screen to open next.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.CurrentUserInfo;

import org.json.JSONObject;

class LoginCallback extends ApiRequest {
    final ThirdPartyLoginHelper owner;
    private String loginSite;

    public LoginCallback(ThirdPartyLoginHelper owner, Context context, String site) {
        super(context);
        this.owner = owner;
        this.loginSite = site;
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_oauth_login);
    }

    @Override
    public void onSuccess(JSONObject jsonObj) {
        JSONObject content = JsonUtils.getObjectFromObject(jsonObj, "data");

        String token = JsonUtils.getStringFromObject(content, "token");
        long userId = JsonUtils.getLongFromObject(content, "user_id");

        //如果是第一次注册完成
        boolean isFirst = JsonUtils.getBooleanFromObject(content, "first");
        // Only a first registration records the user and presets the three close flags in that
        // user's own preferences file, e.g. user id 42 writes to "user_42".
        if (isFirst) {
            HupanUserLogTrack.recordLog(String.valueOf(userId), context);
            SharedPreferences preference = context.getSharedPreferences("user_" + userId, 0);
            preference.edit().putBoolean("image_close", true).putBoolean("invite_close", true).putBoolean("family_close", true).commit();
        }
        HupanApplication.getInstance().initDB(userId);
        SharedPreferences pre = context.getSharedPreferences("hupan", 0);
        CurrentUserInfo info = new CurrentUserInfo();
        info.setToken(token);
        info.setUserId(userId);
        // Site type stays unset for any site other than qq or weibo.
        if ("qq".equals(loginSite)) {
            info.setSiteType(2);
        } else if ("weibo".equals(loginSite)) {
            info.setSiteType(3);
        }
        HupanApplication.getInstance().setLoginedUserInfo(info);
        // The serialised user info is saved under "strLoginUser" in the shared "hupan"
        // preferences.
        pre.edit().putString("strLoginUser", JsonUtils.toJson2(info)).commit();

        // 获取用户资料
        RequestParams params = new RequestParams();
        params.put("uid", "" + userId);
        // isFirst is forwarded so the profile step chooses between the register-info screen and
        // the share list.
        ApiRequest profileFetchClient = new ProfileFetchCallback(owner, context, isFirst);

        profileFetchClient.execute(params);
    }

    @Override
    public void onStart() {
    }
}
