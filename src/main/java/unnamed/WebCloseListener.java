/*
 * Click listener that finishes the WebActivity it was created with, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.WebActivity;

public class WebCloseListener implements View.OnClickListener {
	
	final WebActivity mActivity;

	public WebCloseListener(WebActivity activity) {
	    mActivity = activity;
	}

	@Override
	public void onClick(View view) {
		mActivity.finish();
	}

}
