/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.graphics.Point;

/** Turns map points into pixels of the MapView. */
public interface Projection {
    /** Fills and returns out (a new Point when out is null). */
    Point toPixels(GeoPoint in, Point out);

    float metersToEquatorPixels(float meters);
}
