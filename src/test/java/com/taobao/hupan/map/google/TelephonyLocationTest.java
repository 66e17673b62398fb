/*
 * Tests TelephonyLocation's two routes to a location, both reported to a LocationResult as a
 * "longitude#latitude" string. One route is a fix from the LocationManager. The other is the
 * serving GSM cell, looked up through the stub ApiServer, which is started before and stopped
 * after each test. The cell test polls the main looper for up to 10 s, since the answer comes back
 * from the server rather than within the call. updateCellLocation is also called directly to check
 * when a cell reading can be built.
 */
package com.taobao.hupan.map.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obrilia.android.core.ApplicationHelper;

import java.util.ArrayList;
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
public class TelephonyLocationTest {

    private Activity activity;
    /**
     * Holds every string passed to gotLocation, in arrival order; the tests count them to catch a
     * second report.
     */
    private final List<String> results = new ArrayList<String>();
    private final TelephonyLocation.LocationResult result = new TelephonyLocation.LocationResult() {
        @Override
        public void gotLocation(String location) {
            results.add(location);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The stub server starts listening on resourcePort before the activity and environment
        // exist. tearDown stops it, so each test starts with a fresh server.
        ApiServer.start(ApiServer.resourcePort());
        activity = Robolectric.setupActivity(Activity.class);
        ApplicationHelper.initEnv(activity.getApplication());
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void firstProviderFixIsReportedOnceAsLonHashLat() {
        LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new TelephonyLocation(activity).getLocation(activity, result);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf(lm).simulateLocation(fix);
        // The same fix is sent twice, and the single expected result shows that a second fix is
        // not reported again.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // Longitude comes first: latitude 30.25 and longitude 120.5 give "120.5#30.25".
        assertEquals("120.5#30.25", results.get(0));
    }

    @Test
    public void servingCellIsLocatedThroughTheCellService() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        // A ready SIM, an operator code and a GSM cell with lac 22547 and cid 37071 give
        // TelephonyLocation a cell to ask the service about. No provider is enabled in this test.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(22547, 37071);
        shadowOf(tm).setCellLocation(cell);
        new TelephonyLocation(activity).getLocation(activity, result);
        // Polls for up to 10 s. Each round idles the main looper so that a result posted there is
        // delivered, then sleeps 20 ms so the server side can answer.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The expected coordinates come from the stub server's answer for this cell, since no fix
        // is simulated here.
        assertEquals("120.15515#30.27414", results.get(0));
    }

    @Test
    public void cellReadingTakesCountryAndNetworkCodesFromTheOperator() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        TelephonyLocation location = new TelephonyLocation(activity);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4129, 28011);
        shadowOf(tm).setNetworkOperator("46001");
        // With operator "46001" a reading is built and the call returns true. A fresh instance
        // with an empty operator, or a null cell, makes it return false.
        assertTrue(location.updateCellLocation(cell));
        shadowOf(tm).setNetworkOperator("");
        assertFalse(new TelephonyLocation(activity).updateCellLocation(cell));
        assertFalse(location.updateCellLocation(null));
    }
}
