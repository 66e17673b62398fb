/*
 * Starts a third-party OAuth login by sending the provider, its access token and an optional
 * openid through LoginCallback. It keeps the activity that the later callbacks finish.
 */
package unnamed;

import android.app.Activity;

/**
 * 处理OAuth登录逻辑
 */
public class ThirdPartyLoginHelper {
    Activity activity;

    public ThirdPartyLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 通过第三方网站登录
     *
     * @param site         第三方网站 qq|weibo
     * @param access_token 第三方网站提供的token
     * @param openid       第三方网站提供id
     */
    public void loginWithThirdParty(String site, String access_token, String openid) {

        RequestParams params = new RequestParams();
        params.put("provider", site);
        params.put("access_token", access_token);
        // openid is left out when it is null or empty.
        if (openid != null && !"".equals(openid)) {
            params.put("openid", openid);
        }
        params.put("PUT", "");

        // The activity doubles as the request's context.
        ApiRequest loginClient = new LoginCallback(this, this.activity, site);
        loginClient.sendForm(params);
    }
}
