/*
 * Runnable that makes the share screen's grid layout visible; it only sets visibility.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareActivity;

public class ShowGridViewTask implements Runnable {
    final ShareActivity activity;

    public ShowGridViewTask(ShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.gridViewLayout.setVisibility(View.VISIBLE);
    }
}
