package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

import java.util.List;

/**
 * A route: its legs, its overview path and its bounds in E6 units. The bounds start empty (min at
 * Integer.MAX_VALUE, max at Integer.MIN_VALUE) and analysisRoute widens them over the path.
 */
public abstract class RouteAbstract {

    public enum RoutePathSmoothness {
        ROUGH, FINE
    }

    /**
     * Until analysisRoute sees at least one point, each min stays above its max, so the bounds
     * describe no area.
     */
    protected int minLat = Integer.MAX_VALUE;
    protected int minLon = Integer.MAX_VALUE;
    protected int maxLat = Integer.MIN_VALUE;
    protected int maxLon = Integer.MIN_VALUE;

    private List<LegAbstract> legs;
    private List<GeoPoint> roughGeoPoints;
    private String summary;
    private String copyrights;

    /**
     * Sets the bounds and each step's first and last index in the overview path.
     */
    public abstract void analysisRoute();

    /**
     * Index, counted over all legs, of the step that holds the given overview path index.
     */
    public abstract int getWaypointStep(int geopoint);

    /**
     * Bounds are in E6 units. For example, a latitude of 30.25 degrees reads as 30250000.
     */
    public int GetMinLat() {
        return minLat;
    }

    public int GetMaxLat() {
        return maxLat;
    }

    public int GetMinLon() {
        return minLon;
    }

    public int GetMaxLon() {
        return maxLon;
    }

    public List<LegAbstract> getLegs() {
        return legs;
    }

    public void setLegs(List<LegAbstract> legs) {
        this.legs = legs;
    }

    /**
     * Stored as given, so later changes to the caller's list show up in getGeoPointPath.
     */
    public void setRoughGeoPoints(List<GeoPoint> roughGeoPoints) {
        this.roughGeoPoints = roughGeoPoints;
    }

    /**
     * The overview path. Only the rough path is kept, so FINE gives the same points.
     */
    public List<GeoPoint> getGeoPointPath(RoutePathSmoothness smoothness) {
        return roughGeoPoints;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }
}
