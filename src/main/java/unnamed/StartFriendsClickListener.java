/*
 * Dialog button handler that calls startFriends() on the family sharing screen, whichever button
 * was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareListFamilyActivity;

public class StartFriendsClickListener implements DialogInterface.OnClickListener {

    final ShareListFamilyActivity activity;
    
    public StartFriendsClickListener(ShareListFamilyActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startFriends();
    }
}
