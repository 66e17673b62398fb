/*
 * Map overlay that draws a footprint bitmap at a point set through setPoint, placed relative to
 * that point's projected pixel position.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckinBemapActivity;

public class FootMarkerOverlay extends Overlay {
    GeoPoint mPoint;
    final CheckinBemapActivity mActivity;
    /**
     * Subtracted from the projected pixel, so a point at (100, 200) puts the bitmap's top-left
     * corner at (88, 160).
     */
    private Point mOffset = new Point(12, 40);

    public FootMarkerOverlay(CheckinBemapActivity activity) {
        super();
        mActivity = activity;
    }

    public void setPoint(GeoPoint point) {
        this.mPoint = point;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean flag) {
        super.draw(canvas, mapView, flag);
        // A zero latitude or longitude is treated as no point, so nothing is drawn.
        if (mPoint != null && mPoint.getLatitudeE6() != 0 && mPoint.getLongitudeE6() != 0) {
            Point point = new Point();
            mapView.getProjection().toPixels(this.mPoint, point);
            Resources resource = mActivity.getResources();
            // The bitmap is decoded again on every draw call.
            Bitmap icon = BitmapFactory.decodeResource(resource, R.drawable.map_home_topic_map_foot_icon);
            canvas.drawBitmap(icon, point.x - mOffset.x, point.y - mOffset.y, null);
        }
    }

}
