/*
 * A Dialog that stores its collaborators in public fields and turns an authorization callback URL
 * into exactly one listener call.
 */
package com.weibo.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import unnamed.AuthException;
import unnamed.AuthListener;
import unnamed.WeiboAuthManager;
import unnamed.WeiboUtils;

/**
 * The dialog variant of the Weibo authorization page (the app uses WeiboAuthView instead). Holds
 * what DialogWebViewClient and DialogCloseListener use.
 */
public class WeiboDialog extends Dialog {

	public ProgressDialog mSpinner;
	public View mContent;
	public View webViewContainer;
	public WebView mWebView;
	public WeiboAuthManager mWeibo;
	public AuthListener mListener;

	public WeiboDialog(Context context, WeiboAuthManager weibo, AuthListener listener) {
		super(context);
		mWeibo = weibo;
		mListener = listener;
	}

	/**
	 * Same handling of the callback URL as WeiboAuthView.handleRedirectUrl.
	 */
	public void handleRedirectUrl(WebView view, String url) {
		Bundle values = WeiboUtils.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");

		// Neither key present counts as success, and the listener gets every parsed parameter.
		if (error == null && error_code == null) {
			mListener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			mListener.onCancel();
		} else {
			// For error=invalid_request&error_code=100 the failure carries invalid_request and
			// 100; without error_code the code is -1, and a non-numeric one makes parseInt throw.
			mListener.onFailure(new AuthException(error,
					error_code == null ? -1 : Integer.parseInt(error_code)));
		}
	}
}
