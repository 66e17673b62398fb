package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.hupan.R;
import com.weibo.net.WeiboDialog;

/**
 * WebViewClient for the dialog variant. Unlike the auth view client, it dismisses the dialog on
 * redirect and on errors.
 */
public class DialogWebViewClient extends WebViewClient {

	final WeiboDialog dialog;

	public DialogWebViewClient(WeiboDialog dialog){
		this.dialog = dialog;
	}
	
	/**
	 * Notify the host application that a page has finished loading.
	 *
	 * @param view The webview initiating the callback.
	 * @param url The url of the page.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		LogUtils.logDebug("Weibo-WebView", "onPageFinished URL: " + url);
		super.onPageFinished(view, url);
		// Failures are swallowed so that the styling step below still runs if the spinner is gone.
		try {
			if (dialog.mSpinner != null && dialog.mSpinner.isShowing()) {
				dialog.mSpinner.dismiss();
			}
		} catch (Throwable e) {
		}
		// The web view becomes visible only after a page finishes, at the same moment the dialog
		// background is swapped in.
		try {
			dialog.mContent.setBackgroundColor(Color.TRANSPARENT);
			dialog.webViewContainer.setBackgroundResource(R.drawable.dialog_bg);
			dialog.mWebView.setVisibility(View.VISIBLE);
		} catch (Throwable e) {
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
		// Handles the redirect, stops the load, then closes the dialog, so the redirect target is
		// never rendered.
		if (url.startsWith(dialog.mWeibo.getRedirectUrl())) {
			dialog.handleRedirectUrl(view, url);
			// Stop "loading" once OAuth Redirect URL is reached
			view.stopLoading();
			dialog.dismiss();
		} else {
			super.onPageStarted(view, url, favicon);
			// Requires mSpinner to be set. This class dismisses it but never clears it.
			dialog.mSpinner.show();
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
		// The listener is notified before dismissal, so it hears of the error even though the
		// dialog closes.
		super.onReceivedError(view, errorCode, description, failingUrl);
		dialog.mListener.onWeiboException(new WeiboDialogError(description, errorCode, failingUrl));
		dialog.dismiss();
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
		// Always returns true. A redirect URL completes the flow and closes the dialog, and other
		// links open externally through the dialog's context.
		LogUtils.logDebug("Weibo-WebView", "Redirect URL: " + url);
		// Check if the redirect URL has been reached.
		if (url.startsWith(dialog.mWeibo.getRedirectUrl())) {
			dialog.handleRedirectUrl(view, url);
			dialog.dismiss();
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			dialog.getContext().startActivity(i);
		}
		return true;
	}
}
