/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.app.Activity;

/** An Activity that shows a MapView; the map engine is handed to it before the map is used. */
public abstract class MapActivity extends Activity {

    public boolean initMapActivity(BMapManager mapManager) {
        return mapManager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
