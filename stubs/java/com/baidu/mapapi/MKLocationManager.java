/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The map engine's location source. It hands on the fixes of Android's LocationManager (GPS and
 * network providers, on the main thread), starting with the last known fix if there is one.
 */
public class MKLocationManager {

    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private long minTime = 0;

    MKLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Seconds between fixes; only the shorter time is used, as the least time between updates. */
    public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
        minTime = minSeconds * 1000L;
        return true;
    }

    public void requestLocationUpdates(final LocationListener listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, bridge);
        Location last = null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, minTime, 0, bridge, Looper.getMainLooper());
                    if (last == null) {
                        last = locationManager.getLastKnownLocation(provider);
                    }
                }
            } catch (RuntimeException e) {
                // a provider the device lacks or may not use gives no fixes
            }
        }
        if (last != null) {
            listener.onLocationChanged(last);
        }
    }

    public void removeUpdates(LocationListener listener) {
        android.location.LocationListener bridge = listeners.remove(listener);
        if (bridge != null) {
            locationManager.removeUpdates(bridge);
        }
    }
}
