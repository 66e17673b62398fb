/*
 * A plain bean for one step of a leg. A directions parser fills in its endpoints, polyline and
 * text, and the route's analysis writes the two waypoint indexes afterwards.
 */
package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

import java.util.List;

/**
 * One step of a leg: its start and end, the points of its polyline, its instruction text, and the
 * indexes of its first and last point in the route's overview path (set by analysisRoute).
 */
public abstract class StepAbstract {

    private WaypointAbstract startLocation;
    private WaypointAbstract endLocation;
    /**
     * The step's own polyline, kept apart from the route's overview path that the indexes point
     * into.
     */
    private List<GeoPoint> geoPoints;
    private String instructions;
    /**
     * Index of the step's first point in the route's overview path, and 0 until it is set.
     */
    private int waypointStart;
    /**
     * Index of the step's last point in that path. Together with waypointStart, it gives the span
     * of overview points the step covers.
     */
    private int waypointEnd;

    public WaypointAbstract getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(WaypointAbstract startLocation) {
        this.startLocation = startLocation;
    }

    public WaypointAbstract getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(WaypointAbstract endLocation) {
        this.endLocation = endLocation;
    }

    public List<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    public void setGeoPoints(List<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getWaypointStart() {
        return waypointStart;
    }

    public void setWaypointStart(int waypointStart) {
        this.waypointStart = waypointStart;
    }

    public int getWaypointEnd() {
        return waypointEnd;
    }

    public void setWaypointEnd(int waypointEnd) {
        this.waypointEnd = waypointEnd;
    }
}
