/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's location (through MKLocationManager) once enableMyLocation is called and
 * marks it on the map. Tasks given to runOnFirstFix run on the main thread when the first fix is
 * there.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

    private final MKLocationManager locationManager;
    private final MapView mapView;
    private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
    private Location lastFix;
    private GeoPoint myLocation;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = new MKLocationManager(context);
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        locationManager.requestLocationUpdates(this);
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        lastFix = location;
        myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        for (Runnable task : firstFixTasks) {
            task.run();
        }
        firstFixTasks.clear();
        mapView.invalidate();
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    /** Runs the task now (posted to the main thread) if there is a fix, else at the first fix. */
    public boolean runOnFirstFix(Runnable task) {
        if (myLocation != null) {
            new Handler(Looper.getMainLooper()).post(task);
            return true;
        }
        firstFixTasks.add(task);
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (myLocation != null) {
            drawMyLocation(canvas, mapView, lastFix, myLocation, lastFix.getTime());
        }
    }

    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        Point point = mapView.getProjection().toPixels(myLocation, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(point.x, point.y, 8, paint);
    }
}
