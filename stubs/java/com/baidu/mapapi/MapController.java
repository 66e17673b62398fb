/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

/** Keeps the centre and zoom level of a MapView; moves are made at once, without animation. */
public class MapController {

    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 18;

    private final MapView mapView;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 12;
    /** A span asked for before the view had its size, applied by the view once it has one. */
    int[] pendingSpan;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(int level) {
        pendingSpan = null;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        mapView.moved();
    }

    /**
     * The centre jumps at once here; the Baidu SDK pans there in an animation.
     */
    public void animateTo(GeoPoint point) {
        center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
        mapView.moved();
    }

    /**
     * Takes the closest zoom level at which the spans (in E6 units) fit into the view; before the
     * view is laid out, once it has its size.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            pendingSpan = new int[] { latSpanE6, lonSpanE6 };
            return;
        }
        int level = MAX_ZOOM;
        while (level > MIN_ZOOM && (MapView.pixelsPerDegree(level) * latSpanE6 / 1E6 > mapView.getHeight()
                || MapView.pixelsPerDegree(level) * lonSpanE6 / 1E6 > mapView.getWidth())) {
            level--;
        }
        setZoom(level);
    }
}
