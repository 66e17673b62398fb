/*
 * Turns the response of a directions request into a callback on the DirectionsAPI given at
 * construction. A successful JSON response is parsed into a route and passed to
 * onDirectionsAvailable. An unexpected status code, a failure, a null route or any exception while
 * parsing all end in onDirectionsNotAvailable. The start, pause and finish hooks do nothing.
 */
package unnamed;

import android.app.Activity;

import com.taobao.hupan.map.route.DirectionsAPI;
import com.taobao.hupan.map.route.DirectionsAPIRoute;
import com.taobao.hupan.map.route.RouteParser;

import org.json.JSONObject;

public class DirectionsRequest extends UserAgentRequest {

    final DirectionsAPI directionsApi;

    public DirectionsRequest(DirectionsAPI directionsApi, Activity activity) {
        super(activity);

        this.directionsApi = directionsApi;
    }

    @Override
    public void onStatusCode(int statusCode) {
        this.directionsApi.onDirectionsNotAvailable();
    }

    @Override
    public void onFailure(FailType type, int responseCode, String responseString, JSONObject response) {
        this.directionsApi.onDirectionsNotAvailable();
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            DirectionsAPIRoute route = RouteParser.parseResponseJSON(response);
            // A null route is treated the same as a failed request.
            if (route == null) {
                this.directionsApi.onDirectionsNotAvailable();
            } else {
                this.directionsApi.onDirectionsAvailable(route);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.directionsApi.onDirectionsNotAvailable();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {
    }

    @Override
    public String getUrl() {
        // The base endpoint for the directions service; getUrl is the only place it is set.
        return "http://maps.google.com/maps/api/directions/json?";
    }

}
