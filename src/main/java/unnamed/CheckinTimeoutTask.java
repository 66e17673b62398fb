/*
 * Runnable for the sharing screen that gives up on a check-in whose place label is still empty. It
 * hides the location row, re-enables and resets the check-in button, and shows a timeout toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareNoMapActivity;

public class CheckinTimeoutTask implements Runnable {

    final ShareNoMapActivity activity;
    
    public CheckinTimeoutTask(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // A filled label means a result already arrived, so nothing is changed.
        if ("".equals(activity.whereIam.getText().toString())) {
            activity.locationLayout.setVisibility(View.GONE);
            activity.mCheckinorCameraBtn.setClickable(true);
            activity.mCheckinorCameraBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.share_publish_checkin));
            Toast.makeText(activity, activity.getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
        }
    }
}
