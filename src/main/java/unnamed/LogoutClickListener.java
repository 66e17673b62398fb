/*
 * Dialog button listener that calls the settings activity's logout, whichever button index it is
 * attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.SettingsActivity;

public class LogoutClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    public LogoutClickListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.logout();
    }
}
