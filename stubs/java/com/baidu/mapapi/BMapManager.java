/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.text.TextUtils;

/** The map engine: takes the app's key and owns the location manager. */
public class BMapManager {

    private final MKLocationManager locationManager;

    public BMapManager(Context context) {
        locationManager = new MKLocationManager(context);
    }

    /** Without a key the engine refuses to run and reports permission error 300. */
    public boolean init(String key, MKGeneralListener listener) {
        if (TextUtils.isEmpty(key)) {
            if (listener != null) {
                listener.onGetPermissionState(300);
            }
            return false;
        }
        // Any non-empty key passes here; the Baidu SDK verifies the key itself.
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
