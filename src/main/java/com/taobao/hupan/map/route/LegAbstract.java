/*
 * A plain bean that a directions parser fills for one leg: its ordered steps, the waypoints where
 * it starts and ends, and their address text. RouteAbstract keeps its legs as a list of these.
 */
package com.taobao.hupan.map.route;

import java.util.List;

/**
 * One leg of a route, between two waypoints the route was asked to pass, made of steps.
 */
public abstract class LegAbstract {

    /**
     * Steps in travel order. The list reference is stored as given, and getSteps returns that same
     * list.
     */
    private List<StepAbstract> steps;
    private WaypointAbstract startLocation;
    private WaypointAbstract endLocation;
    private String startAddress;
    private String endAddress;

    public List<StepAbstract> getSteps() {
        return steps;
    }

    public void setSteps(List<StepAbstract> steps) {
        this.steps = steps;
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

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
}
