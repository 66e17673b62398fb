/*
 * Holds mutable integer x and y values next to a route activity reference; the shown code only
 * stores them.
 */
package unnamed;

import com.taobao.hupan.activity.RouteActivity;

public class RouteCoordinate {
    public int pointX;
    public int pointY;
    final RouteActivity activity;

    public RouteCoordinate(RouteActivity activity) {
        super();
        this.activity = activity;
    }
}
