/*
 * Handles the result of the auth view's login flow. On completion it syncs WebView cookies and
 * builds an AccessToken from the returned access_token and expires_in values plus the view's
 * secret key. It stores that token in the shared WeiboAuthManager, then starts a third-party login
 * with it. Cancelling sends the view back, and both error callbacks show the same long toast.
 */
package unnamed;

import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.weibo.net.WeiboAuthView;

public class AuthViewListener implements AuthListener{
	final WeiboAuthView authView;
	public AuthViewListener(WeiboAuthView authView){
		this.authView = authView;
	}
	
	@Override
	public void onCancel() {
		authView.backAction();
	}

	@Override
	public void onComplete(Bundle values) {
		CookieSyncManager.getInstance().sync();
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");

		AccessToken oAuthToken = new AccessToken(token, authView.secretKey);
		// expires_in is in seconds. A missing value leaves the token with expiry 0, which
		// isTokenValid treats as never expiring.
		oAuthToken.setExpiresIn(expires_in);

		WeiboAuthManager.getInstance().setToken(oAuthToken);
		ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(authView);
		helper.loginWithThirdParty("weibo", token, "");
	}

	@Override
	public void onWeiboException(WeiboDialogError e) {
		Toast.makeText(authView.getApplicationContext(), authView.getString(R.string.weibo_login_error),Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(AuthException e) {
		Toast.makeText(authView.getApplicationContext(), authView.getString(R.string.weibo_login_error),Toast.LENGTH_LONG).show();
	}
}
