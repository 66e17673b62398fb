/*
 * Map overlay for the route screen. Drawing is passed to the activity's drawRoute, so the route
 * lines come from the activity's state. Taps fall through to the base Overlay.
 */
package unnamed;

import android.graphics.Canvas;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.taobao.hupan.activity.RouteActivity;

public class RouteOverlay extends Overlay {
    final RouteActivity activity;
    boolean isVisible;
    GeoPoint point;

    public RouteOverlay(RouteActivity activity, GeoPoint point, boolean isVisible) {
        super();
        this.activity = activity;
        this.point = point;
        this.isVisible = isVisible;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // Called after the base drawing for both the shadow and the normal pass; drawRoute is not
        // given the shadow flag.
        this.activity.drawRoute(canvas, mapView);
    }

    @Override
    public boolean onTap(GeoPoint tapPoint, MapView mapView) {
        // Returns whatever the base class decides, so this overlay adds no tap handling.
        return super.onTap(tapPoint, mapView);
    }
}
