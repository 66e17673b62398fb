/*
 * Runnable that shows the sharing screen's smiley control and its scroller together, so both
 * appear in one posted or delayed step.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareNoMapActivity;

public class ShowSmileyTask implements Runnable {

    final ShareNoMapActivity activity;
    
    public ShowSmileyTask(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.smilyControl.setVisibility(View.VISIBLE);
        activity.smilyScroller.setVisibility(View.VISIBLE);
    }
}
