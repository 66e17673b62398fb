/*
 * Runnable that reads the marker's location, starts loading places for it, and recentres the map
 * on a converted version of that point.
 */
package unnamed;

import com.baidu.mapapi.GeoPoint;
import com.taobao.hupan.activity.CheckinBemapActivity;
import com.taobao.hupan.map.google.AmendMap;

public class MapLocateTask implements Runnable {

    final CheckinBemapActivity mActivity;

    public MapLocateTask(CheckinBemapActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        double longitude = 0;
        double latitude = 0;
        longitude = mActivity.mMapMarker.getMyLocation().getLongitudeE6() / 1E6;
        latitude = mActivity.mMapMarker.getMyLocation().getLatitudeE6() / 1E6;
        // Loading uses the raw degrees, while the map moves only when AmendMap returns a converted
        // point, which is also saved as mCenterGPT.
        GeoPoint mp = AmendMap.alMapGpsToLongLat(longitude, latitude);

        mActivity.mCheckinCommon.loadByCoordinates(latitude, longitude);
        if (mp != null) {
            mActivity.mCenterGPT = mp;
            // The animation is skipped when the map view has no controller.
            if (mActivity.mMapView.getController() != null) {
                mActivity.mMapView.getController().animateTo(mp);
            }
        }
    }
}
