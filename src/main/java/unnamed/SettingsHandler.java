/*
 * Main-thread handler that decides when a picked gender is sent. If a gender request is still
 * running, it re-posts the message after 500 ms. Otherwise it calls requestGender, unless the pick
 * matches the stored gender. It holds the activity weakly and drops messages once the activity is
 * gone or finishing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.hupan.activity.SettingsActivity;
import com.taobao.hupan.core.HupanApplication;

import java.lang.ref.WeakReference;

public class SettingsHandler extends Handler {
    int count;
    /**
     * A weak reference, so queued delayed messages do not keep a closed activity in memory.
     */
    WeakReference<SettingsActivity> activityRef;

    public SettingsHandler(SettingsActivity activity) {
        super();
        this.count = 1;
        this.activityRef = new WeakReference<SettingsActivity>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        SettingsActivity activity = this.activityRef.get();
        if((activity != null) && !activity.isFinishing()) {
            switch(message.what) {
                case SettingsActivity.REQUEST_GENDER: {
                    // Send the new gender, or retry later while a request is still running
                    String newGender = (String)message.obj;
                    String gender = HupanApplication.getInstance().getCurrentUser().getGender();
                    // With no stored gender, every pick is sent. For example, "man" is sent when
                    // idle and retried after 500 ms while busy.
                    if(TextUtils.isEmpty(gender)) {
                        if(!activity.isSendGender) {
                            activity.requestGender(newGender);
                            return;
                        }

                        // The retried message carries newGender as its obj.
                        activity.myHandler.sendMessageDelayed(activity.myHandler.obtainMessage(SettingsActivity.REQUEST_GENDER, newGender), 500);
                        return;
                    }
                    else if(gender.equals(newGender))
                        return;
                    else if(activity.isSendGender) {
                        activity.myHandler.sendMessageDelayed(activity.myHandler.obtainMessage(SettingsActivity.REQUEST_GENDER, newGender), 500);
                    } else {
                        activity.requestGender(newGender);
                    }
                    return;
                }
            }

            return;
        }
    }
}
