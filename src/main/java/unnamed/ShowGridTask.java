/*
 * Runnable that makes the sharing screen's grid layout visible, so showing it can be posted or
 * delayed.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareNoMapActivity;

public class ShowGridTask implements Runnable {
    
    final ShareNoMapActivity activity;
    
    public ShowGridTask(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.gridViewLayout.setVisibility(View.VISIBLE);
    }
}
