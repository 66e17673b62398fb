package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

import java.util.Iterator;

/**
 * Route that, once its legs, steps and rough path are set, matches each step's start and end
 * locations to indices in the rough path. While scanning, it also grows the inherited bounding
 * box. getWaypointStep then maps a path index back to the number of the step that covers it.
 */
public class DirectionsAPIRoute extends RouteAbstract {

    // true if one coordinate pair is equal and the other differs by less than 20
    private boolean checkRange(double cor1, double cor2, double cor3, double cor4) {
        boolean result = false;
        if (cor1 == cor2) {
            if (Math.abs(cor3 - cor4) < 20) {
                result = true;
            }

        }
        else if (cor3 == cor4) {
            if (Math.abs(cor1 - cor2) < 20) {
                result = true;
            }
        }

        return result;
    }

    public void addGeoPoint(GeoPoint geopoint) {

    }

    @Override
    public void analysisRoute() {
        int curGeoPoint = 0;

        for (LegAbstract leg : getLegs()) {
            for (StepAbstract step : leg.getSteps()) {
                // Each step's search starts where the previous step's end was found, so the path
                // is matched forward in order. If no end is found, the next step searches from the
                // same index.
                for (int i = curGeoPoint; i < getGeoPointPath(RoutePathSmoothness.ROUGH).size(); i++) {
                    GeoPoint path = getGeoPointPath(RoutePathSmoothness.ROUGH).get(i);
                    if (minLat > path.getLatitudeE6()) {
                        minLat = path.getLatitudeE6();
                    }
                    if (minLon > path.getLongitudeE6()) {
                        minLon = path.getLongitudeE6();
                    }
                    if (maxLat < path.getLatitudeE6()) {
                        maxLat = path.getLatitudeE6();
                    }
                    if (maxLon < path.getLongitudeE6()) {
                        maxLon = path.getLongitudeE6();
                    }

                    if (checkRange(path.getLatitudeE6(), step.getStartLocation().getLocation().getLatitudeE6(),
                            path.getLongitudeE6(), step.getStartLocation().getLocation().getLongitudeE6())) {
                        // Every matching point overwrites the start, so the last match before the
                        // end wins.
                        step.setWaypointStart(i);
                    }
                    if (checkRange(path.getLatitudeE6(), step.getEndLocation().getLocation().getLatitudeE6(),
                            path.getLongitudeE6(), step.getEndLocation().getLocation().getLongitudeE6())) {
                        step.setWaypointEnd(i);
                        curGeoPoint = i;
                        break;
                    }
                }

            }
        }

    }

    @Override
    public int getWaypointStep(int geopoint) {
        int step = 0;
        // Steps are numbered across all legs in order, and a step covers indices from its start up
        // to but not including its end. For example, ranges 0-5 and 5-9 put index 5 in step 1.
        // When nothing matches, 0 is returned.
        for (LegAbstract leg : getLegs()) {
            for (StepAbstract step0 : leg.getSteps()) {
                if (step0.getWaypointStart() <= geopoint && geopoint < step0.getWaypointEnd()) {
                    return step;
                }

                step++;
            }
        }
        return 0;

    }
}
