/*
 * A process-wide singleton holding the app credentials, the redirect URL and the current
 * AccessToken for web authorization. authorize installs an SsoAuthenticator as WeiboUtils' handler
 * and records the listener. Because trySsoAuthorize returns false, it always continues to
 * authorizeWithScope, which builds the OAuth2 authorize URL that getAuthUrl returns.
 * setAppCredentials must run before authorize, since buildAuthUrl reads the static appKey when it
 * assembles the URL.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

public class WeiboAuthManager {
    AccessToken token = null;
    AuthListener listener;
    private static String appKey = "";
    private static String appSecret = "";
    private static WeiboAuthManager instance = null;
    private String redirectUrl;
    private SsoRequestHandler ssoHandler = null;
    private String authUrl;

    /**
     * Adds the gzip Accept-Encoding pair to WeiboUtils' shared list and installs ssoHandler, which
     * is still null at this point, as its handler.
     */
    private WeiboAuthManager() {
		WeiboUtils.addParam("Accept-Encoding", "gzip");
		WeiboUtils.setHandler(ssoHandler);
		redirectUrl = "wbconnect://success";
    }
    
    public static String apiBaseUrl = "https://api.weibo.com/2/";
	public static String requestTokenUrl = "http://api.t.sina.com.cn/oauth/request_token";
	public static String authorizeUrl = "http://api.t.sina.com.cn/oauth/authorize";
	public static String accessTokenUrl = "http://api.t.sina.com.cn/oauth/access_token";
	public static String authenticateUrl = "http://api.t.sina.com.cn/oauth/authenticate";
	public static String oauth2AccessTokenUrl = "https://api.weibo.com/oauth2/access_token";
	public static String oauth2AuthorizeUrl = "https://api.weibo.com/oauth2/authorize";
    
    private void authorizeWithScope(Activity activity, String[] scopes) {
		ParamList bundle = new ParamList();
		// An empty scopes array, which is what authorize passes, adds no scope parameter.
		if (scopes.length > 0) {

			bundle.putParam("scope", TextUtils.join(",", scopes));
		}
		// Creates the CookieSyncManager that AuthViewListener.onComplete later syncs through
		// getInstance, which needs createInstance to have run first.
		CookieSyncManager.createInstance(activity);
		buildAuthUrl(activity, bundle, new WebAuthListener(this));
	}
    
    private boolean trySsoAuthorize(Activity activity, String clientId, String[] scopes, int requestCode) {
		return false;
	}
    
    private void authorizeWithRequestCode(Activity activity, String[] scopes,
			int requestCode, AuthListener listener) {

		WeiboUtils.setHandler(new SsoAuthenticator());

		this.listener = listener;

		if (requestCode >= 0) {
			if (!trySsoAuthorize(activity, appKey, scopes,
					requestCode))
				authorizeWithScope(activity, scopes);
		} else
			authorizeWithScope(activity, scopes);
	}

    public static synchronized WeiboAuthManager getInstance() {
        if (instance == null) {
            instance = new WeiboAuthManager();
        }
        return instance;
    }

    public String getAuthUrl(){
    	return authUrl;
    }
    
	public void authorize(Activity activity, AuthListener listener) {
		authorizeWithRequestCode(activity, new String[] {}, 32973, listener);
		
	}

	/**
	 * Parameters are encoded in insertion order: scope if present, then client_id, response_type,
	 * redirect_uri and display. access_token is added only while the stored token is valid.
	 * Without the INTERNET permission an alert is shown instead, and authUrl keeps its previous
	 * value.
	 */
	public void buildAuthUrl(Context context, ParamList bundle, AuthListener listener) {
		
		bundle.putParam("client_id", appKey);
		bundle.putParam("response_type", "token");
		bundle.putParam("redirect_uri", redirectUrl);
		bundle.putParam("display", "mobile");

		if(isTokenValid())
			bundle.putParam("access_token", token.getToken());
		
		if(context.checkCallingOrSelfPermission("android.permission.INTERNET") != 0){
			WeiboUtils.showAlert(context, "Error", "Application requires permission to access the Internet");
		}
		else
			authUrl = WeiboAuthManager.oauth2AuthorizeUrl + "?" + WeiboUtils.encodeParams(bundle);
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setAppCredentials(String appKey, String appSecret) {
		WeiboAuthManager.appKey = appKey;
		WeiboAuthManager.appSecret = appSecret;
	}

	public void setToken(AccessToken oAuthToken) {
		this.token = oAuthToken;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * A token is valid if its text is non-empty and its expiry is either 0 or still in the future.
	 * For example, an expiry 1000 ms ahead is valid, and one at or before now is not.
	 */
	public boolean isTokenValid() {
		if (token == null || TextUtils.isEmpty(token.getToken()))
			return false;
		if (token.getExpiresTime() == 0
				|| System.currentTimeMillis() < token.getExpiresTime())
			return true;
		else
			return false;
	}
}
