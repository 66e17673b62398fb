/*
 * Runnable that calls goMain() on its start screen, so that call can be posted or scheduled.
 */
package unnamed;

import com.taobao.hupan.activity.StartActivity;

public class GoMainTask implements Runnable {
    
    final StartActivity activity;

    public GoMainTask(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.goMain();
    }
}
