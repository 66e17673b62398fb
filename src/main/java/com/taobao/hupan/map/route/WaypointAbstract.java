/*
 * Wraps one GeoPoint as a route waypoint and prints it as decimal latitude,longitude.
 */
package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

/**
 * A point on a route: the start or end of a leg or a step.
 */
public abstract class WaypointAbstract {

    private GeoPoint location;

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    @Override
    public String toString() {
        if (location == null) {
            return "null";
        }
        // The E6 values are divided by 1E6 as doubles, so latitude 30250000 and longitude
        // 120160000 print as 30.25,120.16.
        return location.getLatitudeE6() / 1E6 + "," + location.getLongitudeE6() / 1E6;
    }
}
