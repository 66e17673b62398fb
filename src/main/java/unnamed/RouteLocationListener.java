/*
 * Turns the first location fix into a route request. Later fixes are ignored while the activity's
 * mIsRoute flag is set.
 */
package unnamed;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.taobao.hupan.activity.RouteActivity;

public class RouteLocationListener implements LocationListener {
    final RouteActivity activity;

    public RouteLocationListener(RouteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is skipped. mIsRoute is set right after the request, so later fixes do
        // nothing until something clears it.
        if((location != null) && !this.activity.mIsRoute) {
            // Baidu GeoPoint takes coordinates in micro-degrees
            GeoPoint point = new GeoPoint(((int)(location.getLatitude() * 1000000)), ((int)(location.getLongitude() * 
                    1000000)));
            this.activity.requestRoute(point);
            this.activity.mIsRoute = true;
            return;
        }
    }
}
