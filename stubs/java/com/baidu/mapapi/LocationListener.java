/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.location.Location;

/** Receives the fixes of MKLocationManager. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
