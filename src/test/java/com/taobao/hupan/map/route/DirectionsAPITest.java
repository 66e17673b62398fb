/*
 * Runs DirectionsAPI.getDirectionsThruWaypoints against the stub ApiServer and records what
 * reaches the IDirectionsListener. On success the list gets the route and then the Mode; when no
 * route is available it gets the single string "none". Each test waits in awaitAnswer, which idles
 * the main looper and sleeps until something arrives or 10 s pass. Three cases are covered: a
 * two-point walking route, a one-point request answered without a route, and a request made while
 * the server is stopped.
 */
package com.taobao.hupan.map.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.baidu.mapapi.GeoPoint;
import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.map.route.ParserAbstract.IDirectionsListener;
import com.taobao.hupan.map.route.ParserAbstract.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectionsAPITest {

    private Activity activity;
    /**
     * A mixed list holding either a route followed by its Mode, or "none"; the assertions check
     * its exact contents and order.
     */
    private final List<Object> answers = new ArrayList<Object>();
    private final IDirectionsListener listener = new IDirectionsListener() {
        @Override
        public void onDirectionsAvailable(RouteAbstract route, Mode mode) {
            answers.add(route);
            answers.add(mode);
        }

        @Override
        public void onDirectionsNotAvailable() {
            answers.add("none");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The stub server starts before the activity and environment and is stopped in tearDown,
        // so each test talks to a fresh server.
        ApiServer.start(ApiServer.resourcePort());
        activity = Robolectric.setupActivity(Activity.class);
        ApplicationHelper.initEnv(activity.getApplication());
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /**
     * Waits up to 10 s, idling the main looper each round so that a listener call posted there
     * runs, and sleeping 20 ms between rounds.
     */
    private void awaitAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Failing here turns a timeout into a clear assertion failure, instead of an index error
        // on the empty list later.
        assertTrue(!answers.isEmpty());
    }

    @Test
    public void routeFromTheServiceReachesTheListenerWithTheModeAskedFor() throws Exception {
        List<GeoPoint> points = Arrays.asList(new GeoPoint(30242900, 120169300), new GeoPoint(30259610, 120130040));
        // Two points give the start and the end, and the single leg must end exactly at the second
        // point in E6 units.
        new DirectionsAPI(activity).getDirectionsThruWaypoints(points, Mode.WALKING, listener);
        awaitAnswer();
        RouteAbstract route = (RouteAbstract) answers.get(0);
        assertEquals(Mode.WALKING, answers.get(1));
        assertEquals(1, route.getLegs().size());
        GeoPoint end = route.getLegs().get(0).getEndLocation().getLocation();
        assertEquals(30259610, end.getLatitudeE6());
        assertEquals(120130040, end.getLongitudeE6());
    }

    @Test
    public void answerWithoutRouteReportsNotAvailable() throws Exception {
        // With only a start point, the listener gets onDirectionsNotAvailable once and nothing
        // else.
        new DirectionsAPI(activity).getDirectionsThruWaypoints(Arrays.asList(new GeoPoint(30242900, 120169300)),
                Mode.DRIVING, listener);
        awaitAnswer();
        assertEquals(Arrays.asList("none"), answers);
    }

    @Test
    public void aRequestThatFailsReportsNotAvailable() throws Exception {
        // Stopping the server first makes the request fail. The failure still reaches the listener
        // as onDirectionsNotAvailable rather than escaping as an exception.
        ApiServer.stop();
        new DirectionsAPI(activity).getDirectionsThruWaypoints(Arrays.asList(new GeoPoint(30242900, 120169300),
                new GeoPoint(30259610, 120130040)), Mode.DRIVING, listener);
        awaitAnswer();
        assertEquals(Arrays.asList("none"), answers);
    }
}
