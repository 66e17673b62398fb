/*
 * Waypoint that adds distance and instruction text to WaypointAbstract. toString appends "
 * @dist:", the distance, a space and the instructions, printing null for any value not yet set.
 */
package com.taobao.hupan.map.route;

public class DirectionsAPIWaypoint extends WaypointAbstract {

    private String distance;
    private String instructions;


    public String getDistance() {
        return distance;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public String toString() {
        return super.toString() + " @dist:" + getDistance() + " " + getInstructions();
    }
}
