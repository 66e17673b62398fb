/*
 * Shows a login screen that reads an app key and secret from the launching intent and passes them,
 * with a fixed redirect URL, to the shared WeiboAuthManager. It then loads the manager's
 * authorization URL in a JavaScript-enabled WebView whose navigation is handled by an
 * AuthWebViewClient built with this activity. handleRedirectUrl turns a redirect URL's parameters
 * into one AuthViewListener callback: completion, cancellation or failure. Leaving the screen, by
 * back press or backAction, returns to EntryActivity with a slide animation.
 */
package com.weibo.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import unnamed.AuthException;
import unnamed.AuthViewListener;
import unnamed.AuthWebViewClient;
import unnamed.WeiboAuthManager;
import unnamed.WeiboUtils;

public class WeiboAuthView extends Activity {
    
    private static final String TAG = "Weibo-WebView";
    
    private WebView mWebView;

    public ProgressDialog mSpinner;
    
    private String mUrl;

    public WeiboAuthManager mWeibo;
    
    public AuthViewListener mListener;
    
	private String appKey;
	public String secretKey;
    
	/**
	 * Starts EntryActivity and finishes this one. The push-right transition is set right after
	 * finish so that it applies to this switch.
	 */
	public final void backAction()
	{
	    Intent intent = new Intent(WeiboAuthView.this, EntryActivity.class);
	    startActivity(intent);
	    WeiboAuthView.this.finish();
		
		int resId1 = R.anim.push_right_in;
		int resId2 = R.anim.push_right_out;
		this.overridePendingTransition(resId1, resId2);
	}
	
    private static String getHtml(String Url) {
		try {

			StringBuffer html = new StringBuffer();
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.75.0.103", 8093));
			HttpURLConnection urlConnection = (HttpURLConnection) (new URL(Url)).openConnection(proxy);
			InputStreamReader isr = new InputStreamReader(
					urlConnection.getInputStream());
			BufferedReader br = new BufferedReader(isr);

			String temp;
			while ((temp = br.readLine()) != null) {
				html.append(temp);
			}

			br.close();
			isr.close();

			return html.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * Decides from the parsed query values alone. With neither error nor error_code present, the
     * whole bundle goes to onComplete. The standard OAuth error "access_denied" means the user
     * refused and maps to onCancel. Any other error is a failure.
     */
    public final void handleRedirectUrl(WebView view, String url) {        
        
        Bundle values = WeiboUtils.parseUrl(url);
        
        String error = values.getString("error");
        String error_code = values.getString("error_code");
        
        if (error == null && error_code == null) {
            mListener.onComplete(values);
        }
        else if ("access_denied".equals(error)) {
            // 用户或授权服务器拒绝授予数据访问权限
            mListener.onCancel();
        }
        else
        {
            // A missing error_code is reported as -1; a present one must be a decimal integer string, or parseInt throws.
            mListener.onFailure(new AuthException(error, error_code == null ? -1 : Integer.parseInt(error_code)));
        }
        
    }
    
    /**
     * Must run after setContentView, since my_webview is looked up in the inflated layout. It must
     * also run after onCreate has set mUrl, because the page is loaded at once.
     */
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.my_webview);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new AuthWebViewClient(this));
        mWebView.loadUrl(mUrl);
    }
    
    /**
     * backAction runs first, so the EntryActivity launch and its animation are issued before the
     * default back handling.
     */
    @Override
    public void onBackPressed()
    {
    	this.backAction();
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getStringExtra yields null for a missing extra, so a caller that omits either key passes
        // null into setAppCredentials.
        Intent intent = this.getIntent();
        appKey = intent.getStringExtra("appKey");
        secretKey = intent.getStringExtra("secretKey");
        
        mWeibo = WeiboAuthManager.getInstance();
        mWeibo.setAppCredentials(appKey, secretKey);
        mWeibo.setRedirectUrl("http://callback.example");
        mListener = new AuthViewListener(this);
        mWeibo.authorize(this, mListener);
        // The URL is read only after credentials, redirect URL and authorize have been applied to
        // the manager, and it must be set before setUpWebView loads it.
        mUrl = mWeibo.getAuthUrl();
        
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.auth_login_layout);

        setUpWebView();
        
        // 设定一个loading的进度条
        mSpinner = new ProgressDialog(this);
        // The dialog is built and given its text here but is not shown anywhere in this class.
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getString(R.string.requesting));
    }
    
}
