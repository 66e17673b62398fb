/*
 * Checks ILocationOverlay from the first location fix to drawing. After enableMyLocation, the
 * overlay takes a fix from the GPS provider that the test switches on and runs the task given to
 * runOnFirstFix. It then reports the point through getMyLocation and hands the same point to
 * drawOwnLocation when the map draws. The overlay is added to the map and the first-fix task
 * registered before location is enabled, so both are in place when the simulated fix arrives.
 */
package com.taobao.hupan.map.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ILocationOverlayTest {

    @Test
    public void deviceFixRunsFirstFixTaskAndIsDrawnBySubclass() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // The GPS provider is switched on in the shadow LocationManager, and the fix below is also
        // sent as a GPS fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapView map = new MapView(activity, null);
        final List<GeoPoint> drawn = new ArrayList<GeoPoint>();
        // The anonymous subclass overrides drawOwnLocation only to record the point it is handed.
        // This lets the test see what drawing would use without painting anything.
        ILocationOverlay overlay = new ILocationOverlay(null, null, activity, map) {
            @Override
            public void drawOwnLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
                drawn.add(myLocation);
            }
        };
        map.getOverlays().add(overlay);
        // A one-element array lets the anonymous Runnable set a flag that the test method can read
        // afterwards.
        final boolean[] located = { false };
        overlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                located[0] = true;
            }
        });
        overlay.enableMyLocation();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper runs the callbacks the fix posted there, including the first-fix
        // task, before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(located[0]);
        // in the map's datum, as the SDK hands it on
        assertEquals("30255945,120506507", overlay.getMyLocation().toString());
        // Layout gives the map a size so that draw reaches its overlays. drawOwnLocation is then
        // called exactly once, with the same shifted latitude that getMyLocation reported.
        map.layout(0, 0, 100, 100);
        map.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(1, drawn.size());
        assertEquals(30255945, drawn.get(0).getLatitudeE6());
    }
}
