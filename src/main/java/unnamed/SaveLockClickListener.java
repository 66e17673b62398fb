/*
 * Saves the lock on click. It writes has_lock and the activity's password into the current user's
 * preferences file, opens the share list when the activity's fromLock is set, and then always
 * finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.lock.SetLockActivity;

public class SaveLockClickListener implements View.OnClickListener {
    final SetLockActivity activity;

    public SaveLockClickListener(SetLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each user has one preferences file named "user_" plus the user id, e.g. user_42; mode 0
        // is private.
        String preferName = "user_" + HupanApplication.getInstance().getCurrentUser().getUserId();
        SharedPreferences mSharedPreferences = activity.getSharedPreferences(preferName, 0);
        // Each value is written in its own edit and commit.
        mSharedPreferences.edit().putBoolean("has_lock", true).commit();
        mSharedPreferences.edit().putString("lock_password", activity.password).commit();
        if (activity.fromLock != null) {
            Intent intent = new Intent(activity, ShareListActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
};
