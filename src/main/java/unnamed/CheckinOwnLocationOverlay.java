/*
 * Location overlay for the checkin map that passes its bitmap, offset, context and map view to the
 * base overlay while drawing nothing for the device's own location.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.taobao.hupan.activity.CheckinBemapActivity;
import com.taobao.hupan.map.google.ILocationOverlay;

public class CheckinOwnLocationOverlay extends ILocationOverlay {

    final CheckinBemapActivity mActivity;

    public CheckinOwnLocationOverlay(CheckinBemapActivity activity, Bitmap bitmap, Point bitmapOffset, Context context,
                                     MapView mapView) {
        // The marker bitmap and its offset are handled by the base class; this class adds only the
        // empty drawing hook below.
        super(bitmap, bitmapOffset, context, mapView);
        mActivity = activity;
    }

    // The own location marker is intentionally not drawn.
    @Override
    public void drawOwnLocation(Canvas canvas, MapView mapView, Location location, GeoPoint ownGeoPoint,
                                long when) {
    }
}
