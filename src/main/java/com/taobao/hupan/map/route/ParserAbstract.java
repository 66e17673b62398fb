/*
 * Subclasses implement getThruWaypoints to send the request and, when the answer arrives, call
 * onDirectionsAvailable or onDirectionsNotAvailable. The base class remembers the mode and
 * listener of the latest request, so the answer can be passed on with its mode attached.
 */
package com.taobao.hupan.map.route;

import com.baidu.mapapi.GeoPoint;

import java.util.List;

/**
 * Asks a directions backend for a route through a list of points and reports the answer to a
 * listener, together with the travel mode that was asked for.
 */
public abstract class ParserAbstract {

    public enum Mode {
        DRIVING, WALKING, BICYCLING
    }

    public interface IDirectionsListener {
        void onDirectionsAvailable(RouteAbstract route, Mode mode);

        void onDirectionsNotAvailable();
    }

    /**
     * Overwritten by each request, so with two requests in flight both answers go to the latest
     * listener and mode.
     */
    private Mode mode;
    private IDirectionsListener listener;

    /**
     * The first point is the origin and the last the destination; any others are passed through.
     */
    public void getDirectionsThruWaypoints(List<GeoPoint> points, Mode mode, IDirectionsListener listener) {
        this.mode = mode;
        this.listener = listener;
        getThruWaypoints(points, mode, listener);
    }

    protected abstract void getThruWaypoints(List<GeoPoint> points, Mode mode, IDirectionsListener listener);

    /**
     * Requires an earlier getDirectionsThruWaypoints call. Before that the listener is null and
     * this call throws a NullPointerException.
     */
    public void onDirectionsAvailable(RouteAbstract route) {
        listener.onDirectionsAvailable(route, mode);
    }

    public void onDirectionsNotAvailable() {
        listener.onDirectionsNotAvailable();
    }
}
