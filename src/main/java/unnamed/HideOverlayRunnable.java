/*
 * When run, sets the activity's overlay view to GONE, e.g. when posted with a delay on the
 * activity's handler.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;

public class HideOverlayRunnable implements Runnable {
    final AddFriendFromContactsActivity activity;

    private HideOverlayRunnable(AddFriendFromContactsActivity activity) {
        this.activity = activity;
    }

    public HideOverlayRunnable(AddFriendFromContactsActivity activity, ContactsActivityAccess access) {
        this(activity);
    }

    @Override
    public void run() {
        activity.overlay.setVisibility(View.GONE);
    }
}
