/*
 * Turns a list of map points into request parameters for a directions query. The first point is
 * the origin, the last is the destination, and the points between become waypoints joined by "|".
 * The parameters go to a DirectionsRequest built with this parser and the context cast to
 * Activity.
 */
package com.taobao.hupan.map.route;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.GeoPoint;

import java.util.Iterator;
import java.util.List;

import unnamed.DirectionsRequest;
import unnamed.RequestParams;

public class DirectionsAPI extends ParserAbstract {

    private Context mContext;

    public DirectionsAPI(Context context) {
        mContext = context;
    }

    @Override
    protected void getThruWaypoints(List<GeoPoint> geoPoints, Mode mode, IDirectionsListener listener) {
        RequestParams params = new RequestParams();
        // E6 coordinates are divided by 1E6 to give degrees, so 39915000 becomes 39.915. An empty
        // list throws here, outside the try.
        params.add("origin", geoPoints.get(0).getLatitudeE6() / 1E6 + "," + geoPoints.get(0).getLongitudeE6() / 1E6);
        if (geoPoints.size() > 1) {
            GeoPoint destination = geoPoints.get(geoPoints.size() - 1);
            params.add("destination", destination.getLatitudeE6() / 1E6 + "," + destination.getLongitudeE6() / 1E6);
        }
        StringBuilder waypoints = new StringBuilder();
        // The sublist drops the last point and next() skips the first: with points A, B, C, D the
        // waypoints are B|C. With one point, the sublist holds only the origin and no waypoints
        // are added.
        Iterator<GeoPoint> iterator = geoPoints.subList(0, Math.max(1, geoPoints.size() - 1)).listIterator();
        iterator.next();
        while (iterator.hasNext()) {
            GeoPoint ePoint = iterator.next();
            waypoints.append(ePoint.getLatitudeE6() / 1E6 + "," + ePoint.getLongitudeE6() / 1E6);
            if (iterator.hasNext()) {
                waypoints.append("|");
            }
        }
        if (waypoints.length() > 0) {
            params.add("waypoints", waypoints);
        }
        // Any other mode adds no mode parameter.
        if (mode == Mode.WALKING) {
            params.add("mode", "walking");
        } else if (mode == Mode.BICYCLING) {
            params.add("mode", "bicycling");
        }
        params.add("sensor", "false");
        try {
            new DirectionsRequest(this, (Activity)mContext).execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 

}
