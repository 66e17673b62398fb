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
 * network providers, on the main thread) in the map's datum, starting with the last known fix if
 * there is one.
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
                listener.onLocationChanged(toMapDatum(location));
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
            listener.onLocationChanged(toMapDatum(last));
        }
    }

    /**
     * A device fix in the map's datum: the exact inverse of the linear map by which the app turns
     * the SDK's fixes back (ShareActivity.translateLocationB2G, RouteActivity.translateLocationB2G).
     */
    static Location toMapDatum(Location fix) {
        double lat = fix.getLatitude() + 0.0061943296;
        double lon = fix.getLongitude() + 0.0064951997;
        double det = 0.999995284 * 0.9999993874 - 0.0000032485 * 0.000002034;
        Location map = new Location(fix);
        map.setLatitude((0.9999993874 * lat - 0.0000032485 * lon) / det);
        map.setLongitude((0.999995284 * lon - 0.000002034 * lat) / det);
        return map;
    }

    public void removeUpdates(LocationListener listener) {
        android.location.LocationListener bridge = listeners.remove(listener);
        if (bridge != null) {
            locationManager.removeUpdates(bridge);
        }
    }
}
