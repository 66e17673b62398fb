/*
 * Scrolls mScrollView horizontally by the full width of mLinearLayout, moving toward the end of
 * that row.
 */
package unnamed;

import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class ScrollToEndRunnable implements Runnable {

    final MultiPictureSelectActivity activity;
    public ScrollToEndRunnable(MultiPictureSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mScrollView.smoothScrollBy(activity.mLinearLayout.getWidth(), 0);
    }
}
