/*
 * Listens for the push broadcast and asks the open NavigationActivity to redraw its new-item
 * markers; the receiver holds that activity for as long as it stays registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.NavigationActivity;

/**
 * Refreshes the side menu's new-item markers when a push arrives while it is open.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    final NavigationActivity activity;

    private PushBroadcastReceiver(NavigationActivity activity) {
        this.activity = activity;
    }

    /**
     * The second argument is never used; it only selects this constructor.
     */
    public PushBroadcastReceiver(NavigationActivity activity, Object unused) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored; the equals call is made on the
        // constant, so a null action is simply no match.
        if ("hupan_action_push".equals(intent.getAction())) {
            activity.changeNavigationStatus();
        }
    }
}
