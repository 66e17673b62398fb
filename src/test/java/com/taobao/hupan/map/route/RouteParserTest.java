/*
 * Feeds a fixed Directions-style JSON answer to RouteParser.parseResponseJSON and checks the
 * DirectionsAPIRoute it builds once analysisRoute has run. The checks cover one leg with two
 * steps, each step's points in E6 units, the step instructions, the route bounds and the
 * step-to-waypoint indexes. It runs as plain JUnit with no Robolectric runner, since only JSON
 * parsing and GeoPoint values are involved.
 */
package com.taobao.hupan.map.route;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.GeoPoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class RouteParserTest {

    // Two steps: (30.25,120.5) north to (30.5,120.5), then east to (30.5,120.75).
    static final String ANSWER = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
            + "\"start_location\":{\"lat\":30.25,\"lng\":120.5},\"end_location\":{\"lat\":30.5,\"lng\":120.75},"
            + "\"steps\":["
            + "{\"start_location\":{\"lat\":30.25,\"lng\":120.5},\"end_location\":{\"lat\":30.5,\"lng\":120.5},"
            + "\"polyline\":{\"points\":\"oeswD_dn~Uoyo@?\"},\"html_instructions\":\"向<b>北</b>\"},"
            + "{\"start_location\":{\"lat\":30.5,\"lng\":120.5},\"end_location\":{\"lat\":30.5,\"lng\":120.75},"
            + "\"polyline\":{\"points\":\"_`dyD_dn~U?oyo@\"},\"html_instructions\":\"向<b>东</b>\"}]}],"
            + "\"overview_polyline\":{\"points\":\"oeswD_dn~Uoyo@??oyo@\"}}]}";

    @Test
    public void answerBecomesLegsStepsPointsAndBounds() throws JSONException {
        DirectionsAPIRoute route = RouteParser.parseResponseJSON(new JSONObject(ANSWER));
        // All the queries below, including bounds and waypoint indexes, are made after
        // analysisRoute has run on the parsed route.
        route.analysisRoute();

        assertEquals(1, route.getLegs().size());
        LegAbstract leg = route.getLegs().get(0);
        // Degrees become E6 integers, so 30.5 gives 30500000 and 120.75 gives 120750000.
        assertEquals(30500000, leg.getEndLocation().getLocation().getLatitudeE6());
        assertEquals(120750000, leg.getEndLocation().getLocation().getLongitudeE6());
        List<StepAbstract> steps = leg.getSteps();
        assertEquals(2, steps.size());
        // The second step's points start at the corner (30.5, 120.5) shared with the first step
        // and end at (30.5, 120.75).
        List<GeoPoint> points = steps.get(1).getGeoPoints();
        assertEquals(2, points.size());
        assertEquals("30500000,120500000", points.get(0).toString());
        assertEquals("30500000,120750000", points.get(1).toString());
        assertEquals("向<b>北</b>", steps.get(0).getInstructions());
        // The whole route at ROUGH smoothness has 3 points: start, corner and end.
        assertEquals(3, route.getGeoPointPath(RouteAbstract.RoutePathSmoothness.ROUGH).size());

        // The bounds span every point: latitude 30.25 to 30.5 and longitude 120.5 to 120.75, in
        // E6.
        assertEquals(30250000, route.GetMinLat());
        assertEquals(30500000, route.GetMaxLat());
        assertEquals(120500000, route.GetMinLon());
        assertEquals(120750000, route.GetMaxLon());
        // Each step's start index equals the previous step's end index. getWaypointStep maps index
        // 0 to step 0 and index 1 to step 1.
        assertEquals(0, steps.get(0).getWaypointStart());
        assertEquals(1, steps.get(0).getWaypointEnd());
        assertEquals(1, steps.get(1).getWaypointStart());
        assertEquals(2, steps.get(1).getWaypointEnd());
        assertEquals(0, route.getWaypointStep(0));
        assertEquals(1, route.getWaypointStep(1));
    }
}
