/*
 * Turns user-track file logging off when the dialog is clicked: the setting is saved in
 * preferences and then applied straight away.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taobao.hupan.activity.EntryActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class UserTrackDisableListener implements DialogInterface.OnClickListener {

    final EntryActivity mActivity;

    public UserTrackDisableListener(EntryActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences hupanPerferences = mActivity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
        // commit writes the setting synchronously, so it is stored before logging is reconfigured.
        hupanPerferences.edit().putBoolean("turn_on_user_track_file_log", false).commit();

        // false turns file logging off for the running app, using the activity's context.
        HupanUserLogTrack.configure(false, mActivity.mContext, true);
    }

}
