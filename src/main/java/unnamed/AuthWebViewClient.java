package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.WeiboAuthView;

/**
 * WebViewClient for the full-screen auth view. Navigation to the redirect URL is handled here, and
 * other links open externally.
 */
public class AuthWebViewClient extends WebViewClient {

	final WeiboAuthView authView;
	
	public AuthWebViewClient(WeiboAuthView authView){
		this.authView = authView;
	}
	
	/**
	 * Notify the host application that a page has finished loading.
	 *
	 * @param view The webview initiating the callback.
	 * @param url The url of the page.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// The spinner is cleared after it is dismissed, so later page starts no longer show it.
		LogUtils.logDebug("Weibo-WebView", "onPageFinished URL: " + url);
		super.onPageFinished(view, url);
		// Dismiss errors are logged rather than rethrown, so finishing a page cannot crash the
		// view.
		try {
			if (authView.mSpinner != null && authView.mSpinner.isShowing()) {
				authView.mSpinner.dismiss();
				authView.mSpinner = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notify the host application that a page has started loading.
	 * This method is called once for each main frame load so a page with iframes or framesets
	 * will call onPageStarted one time for the main frame. This also means that onPageStarted
	 * will not be called when the contents of an embedded frame change, even if those changes
	 * are a result of back or forward navigation.
	 *
	 * @param view The webview initiating the callback.
	 * @param url The url to be loaded.
	 * @param favicon The favicon for this page if it already exists in the
	 *                database.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtils.logDebug("Weibo-WebView", "onPageStarted URL: " + url);
		// Matches on the configured redirect URL as a prefix. The redirect is handled and loading
		// is stopped, so the redirect target is never rendered.
		if (url.startsWith(authView.mWeibo.getRedirectUrl())) {
			authView.handleRedirectUrl(view, url);
			// Stop "loading" once OAuth Redirect URL is reached
			view.stopLoading();
		} else {
			super.onPageStarted(view, url, favicon);
			if (authView.mSpinner != null)
				authView.mSpinner.show();
		}
	}

	/**
	 * Report an error to the host application. These errors are unrecoverable
	 * (i.e. the main resource is unavailable). The errorCode parameter corresponds
	 * to one of the ERROR_* constants.
	 * @param view The WebView that is initiating the callback.
	 * @param errorCode The error code corresponding to an ERROR_* value.
	 * @param description A String describing the error.
	 * @param failingUrl The url that failed to load.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Every main-resource error goes to the listener, and the view stays open.
		super.onReceivedError(view, errorCode, description, failingUrl);
		authView.mListener.onWeiboException(new WeiboDialogError(description, errorCode, failingUrl));
	}

	/**
	 * Give the host application a chance to take over the control when a new
	 * url is about to be loaded in the current WebView.
	 *
	 * @param view The WebView that is initiating the callback.
	 * @param url The url to be loaded.
	 *
	 * @return True if WebView should not load the URL.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Both branches return true, so this WebView never loads a navigation itself. Redirects
		// are handled here, and everything else goes out via ACTION_VIEW.
		LogUtils.logDebug("Weibo-WebView", "Redirect URL: " + url);
		// Check if the redirect URL has been reached.
		if (url.startsWith(authView.mWeibo.getRedirectUrl())) {
			authView.handleRedirectUrl(view, url);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			authView.startActivity(i);
		}
		return true;
	}
}
