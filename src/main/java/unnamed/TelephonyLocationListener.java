/*
 * Reports the first location fix from the location manager through the TelephonyLocation's result
 * callback, then stops listening. The mIsRequest flag is shared with GoogleLocationRequest, so
 * only the first source to answer reports a position. Provider and status events are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.taobao.hupan.map.google.TelephonyLocation;

public class TelephonyLocationListener implements LocationListener {
    final TelephonyLocation telephonyLocation;

    public TelephonyLocationListener(TelephonyLocation telephonyLocation) {

        this.telephonyLocation = telephonyLocation;

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (!this.telephonyLocation.mIsRequest) {
                this.telephonyLocation.mIsRequest = true;
                // The format is longitude#latitude, the same as in GoogleLocationRequest.
                this.telephonyLocation.locationResult
                        .gotLocation(location.getLongitude() + "#" + location.getLatitude());
            }
            // Updates are removed after the first fix, whether or not that fix was reported; any
            // exception is printed and swallowed.
            telephonyLocation.mLocationManager.removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
