/*
 * When run, scrolls friendScrollView horizontally by the width of friendImagesView, measured at
 * run time.
 */
package unnamed;

import com.taobao.hupan.activity.CheckFriendsActivity;

public class ScrollFriendsRunnable implements Runnable {

    final CheckFriendsActivity activity;

    public ScrollFriendsRunnable(CheckFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.friendScrollView.smoothScrollBy(activity.friendImagesView.getWidth(), 0);
    }
}
