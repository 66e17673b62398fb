/*
 * Keeps link navigation inside the WebView by loading every URL the page tries to open into the
 * same view. Returning true tells the WebView that this client has handled the URL.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.hupan.activity.WebActivity;

public class WebClient extends WebViewClient {
	
    final WebActivity mActivity;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	private WebClient(WebActivity activity) {
	    mActivity = activity;
	}

    public WebClient(WebActivity activity, WebCloseListener webCloseListener) {
        this(activity);
    }
}
