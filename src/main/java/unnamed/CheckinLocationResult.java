/*
 * Receives the result of a location lookup for the sharing screen. A non-null location is stored
 * on the activity and sent to the server. A null location hides the location row, resets the
 * check-in button image and shows an error toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareNoMapActivity;
import com.taobao.hupan.map.google.TelephonyLocation.LocationResult;

public class CheckinLocationResult extends LocationResult {
    final ShareNoMapActivity activity;
    
    public CheckinLocationResult(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void gotLocation(String location) {
        if (location != null) {
            activity.mLocationForCheckin = location;
            activity.requestServer(location);
        }else {
            activity.locationLayout.setVisibility(View.INVISIBLE);
            activity.mCheckinorCameraBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.share_publish_checkin));
            Toast.makeText(activity.mContext, activity.getString(R.string.checkin_error), Toast.LENGTH_SHORT).show();
        }
        // Runs on both paths, so the button can be clicked again whatever the result.
        activity.mCheckinorCameraBtn.setClickable(true);
    }
}
