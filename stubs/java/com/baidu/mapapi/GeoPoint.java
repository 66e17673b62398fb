/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. It holds only the
 * members the app calls, written from the app's callers; it draws no map tiles and talks to no
 * server.
 */
package com.baidu.mapapi;

/** A point in micro-degrees (degrees * 1E6). */
public class GeoPoint {

    private int latitudeE6;
    private int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }
}
