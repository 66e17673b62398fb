/*
 * Feeds location fixes to the share screen while its check-in area request has not started. Every
 * such fix is passed to translateLocationB2G. The first fix is also saved as the check-in location
 * and sent with requestServer, but only if the check-in location is visible.
 */
package unnamed;

import android.location.Location;
import android.text.TextUtils;

import com.baidu.mapapi.LocationListener;
import com.taobao.hupan.activity.ShareActivity;

public class ShareLocationListener implements LocationListener {
    final ShareActivity activity;

    public ShareLocationListener(ShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // While BCheckInAreaJSONStart is true, fixes are ignored, including the translate step.
        if((location != null) && !this.activity.BCheckInAreaJSONStart) {
            this.activity.translateLocationB2G(location);
            // Only the first fix is kept. Once mLocationForCheckin is set, later fixes are only
            // translated, for example "120.1#30.2" stays.
            if(TextUtils.isEmpty(this.activity.mLocationForCheckin)) {
                // Stored as "longitude#latitude"
                this.activity.mLocationForCheckin = location.getLongitude() + "#" + location.getLatitude();
                // If the check-in location is not visible, the value is stored without sending a
                // request.
                if(this.activity.isLocationForCheckinVisible) {
                    this.activity.requestServer(this.activity.mLocationForCheckin);
                    return;
                }
            }
        }
    }
}
