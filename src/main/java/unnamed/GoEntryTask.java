/*
 * Runnable that calls goEntry() on its start screen, so that call can be posted or scheduled.
 */
package unnamed;

import com.taobao.hupan.activity.StartActivity;

public class GoEntryTask implements Runnable {
    final StartActivity activity;
    
    
    public GoEntryTask(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.goEntry();
    }
}
