/*
 * Runnable that shows both the smiley control and the smiley scroller of the share activity when
 * it runs.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareActivity;

/**
 * 显示表情
 */
public class ShowSmileyRunnable implements Runnable {

	final ShareActivity activity;

	public ShowSmileyRunnable(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.smilyControl.setVisibility(View.VISIBLE);
		activity.smilyScroller.setVisibility(View.VISIBLE);
	}
}
