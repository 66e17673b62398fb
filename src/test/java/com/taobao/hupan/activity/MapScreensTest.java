/*
 * Drives the check-in pickers, the place and route map screens and the share screen under
 * Robolectric against ApiServer, which answers both the app's API and the directions requests.
 * setUp registers a fresh account, signs it in through ScreenTests.signIn and turns the GPS
 * provider on in the shadowed LocationManager. Tests then feed device positions through fix and
 * use ScreenTests.await to run the main looper until the screen shows the server's answer.
 * tearDown stops the server and recycles the shared DatabaseManager, so the next test starts with
 * no stored user or places.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.await;
import static com.taobao.hupan.activity.ScreenTests.call;
import static com.taobao.hupan.activity.ScreenTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.map.google.AmendMap;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/**
 * The map and check-in screens against the API stand-in (which also answers the directions host
 * through the proxy setting) and device fixes fed to Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	/**
	 * The application's location service, kept so that fix can push positions through its shadow;
	 * GPS is enabled on it in setUp so that the screens' GPS requests are served.
	 */
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		// Started before anything else, since the registration just below already calls the
		// server.
		ApiServer.start(ApiServer.resourcePort());
		HupanApplication app = HupanApplication.getInstance();
		// The data of the register answer carries the new user_id and token, which signIn stores
		// as the logged-in user; the name is passed as null.
		JSONObject data = call(app.getString(R.string.url_email_register)
				+ "email=xiaohu@example.com&password=secret7&username=xiaohu");
		signIn(data.getLong("user_id"), data.getString("token"), null);
		locationManager = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		// the database manager outlives the test's application: no cached place reaches the next test
		DatabaseManager.getInstance().recycle();
	}

	/**
	 * Hands one GPS fix to every listener registered with the location manager, then runs the main
	 * looper so that whatever the screens post in response runs before the test goes on. It takes
	 * latitude first, while the mLocation extra is written longitude#latitude.
	 */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row afresh from the adapter instead of reading a laid-out child, so it works on a
	 * list that was never measured; it reads the row's place name view.
	 */
	private static String rowTitle(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.checkin_location_name))
				.getText().toString();
	}

	@Test
	public void placesNearTheGivenPositionAreListedSearchedAndTheTappedOneReturned() throws Exception {
		// Longitude, then latitude, joined by #; with this extra the picker asks for nearby places
		// without waiting for a fix.
		Intent intent = new Intent().putExtra("mLocation", "120.13004#30.25961");
		CheckinNomapActivity picker = Robolectric.buildActivity(CheckinNomapActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.location_list);
		// ApiServer answers three places near this point, and the first is checked by name.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("西湖", rowTitle(list, 0));

		((EditText) picker.findViewById(R.id.keyword)).setText("断桥");
		picker.findViewById(R.id.search_btn).performClick();
		// The search replaces the nearby rows, so the wait checks both the count and the title;
		// the count alone could match too early.
		await(() -> list.getAdapter().getCount() == 1 && rowTitle(list, 0).equals("断桥残雪"));

		// The tap sets the result and finishes the picker within the click, so the result can be
		// read at once.
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("断桥残雪", result.getStringExtra("address"));
		assertEquals("ref-duanqiao", result.getStringExtra("reference"));
		// The latitude comes back as an int in microdegrees: 30258800 is 30.2588 degrees.
		assertEquals(30258800, result.getIntExtra("latitude", 0));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void withoutAPositionTheListPickerLocatesTheDevice() throws Exception {
		// Built with no mLocation extra, so the list stays empty until fix delivers a position
		// after setup.
		CheckinNomapActivity picker = Robolectric.buildActivity(CheckinNomapActivity.class).setup().get();
		fix(30.25790, 120.16480);
		ListView list = (ListView) picker.findViewById(R.id.location_list);
		await(() -> list.getAdapter().getCount() > 0 && rowTitle(list, 0).equals("湖滨银泰"));
	}

	@Test
	public void theMapPickerListsPlacesAtTheFirstFixAndAddsANewPlace() throws Exception {
		// Without an mLocation extra the map picker lists places only after its first fix.
		CheckinBemapActivity picker = Robolectric.buildActivity(CheckinBemapActivity.class).setup().get();
		fix(30.25961, 120.13004);
		ListView list = (ListView) picker.findViewById(R.id.location_list);
		await(() -> list.getAdapter().getCount() > 0 && rowTitle(list, 0).equals("西湖"));
		// The ListView's own count is the one it took when the adapter last notified it, so
		// equality shows the adapter announced its rows and did more than fill its data.
		assertEquals(list.getAdapter().getCount(), list.getCount()); // the list was told of its rows

		((EditText) picker.findViewById(R.id.keyword)).setText("柳浪闻莺");
		picker.findViewById(R.id.search_btn).performClick();
		// A keyword with no match leaves one row holding the no_found_location text; tapping that
		// row asks whether to add the keyword as a new place.
		await(() -> list.getAdapter().getCount() == 1
				&& rowTitle(list, 0).equals(picker.getString(R.string.no_found_location)));
		list.performItemClick(null, 0, 0);
		// Lets the work posted by the tap run, so that the confirmation is the latest dialog when
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(picker::isFinishing);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("柳浪闻莺", result.getStringExtra("address"));
		// The server makes the new place's reference; only its prefix is fixed.
		assertTrue(result.getStringExtra("reference").startsWith("ref-"));
	}

	@Test
	public void theListOnlyMapPickerAddsANewPlaceAtThePositionPassedIn() throws Exception {
		Intent intent = new Intent().putExtra("mLocation", "120.13004#30.25961");
		CheckinBemapActivity picker = Robolectric.buildActivity(CheckinBemapActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.location_list);
		// the places near the position first, so that their answer can't come after the search's
		await(() -> list.getAdapter().getCount() > 0);
		((EditText) picker.findViewById(R.id.keyword)).setText("柳浪闻莺");
		picker.findViewById(R.id.search_btn).performClick();
		// The keyword has no match here either, so the single row is the no_found_location entry.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(picker::isFinishing);
		// The place is added at the position passed in, not at a fix: 30.25961 degrees becomes
		// 30259610 microdegrees.
		assertEquals(30259610, shadowOf(picker).getResultIntent().getIntExtra("latitude", 0));

		// listed at its position, in the district it lies in
		CheckinNomapActivity again = Robolectric.buildActivity(CheckinNomapActivity.class, intent).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.location_list);
		// Four rows now: the three places near this point plus the one just added.
		await(() -> rows.getAdapter().getCount() == 4);
		((EditText) again.findViewById(R.id.keyword)).setText("柳浪闻莺");
		again.findViewById(R.id.search_btn).performClick();
		await(() -> rows.getAdapter().getCount() == 1 && rowTitle(rows, 0).equals("柳浪闻莺"));
		// The address view of the row shows the province, city and district of the added place.
		assertEquals("浙江省杭州市西湖区", ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.checkin_location_address)).getText().toString());
	}

	@Test
	public void aSharedPlaceIsShownAtItsPointAndLeadsToTheRoute() {
		// Latitude and longitude in degrees, as doubles.
		Intent intent = new Intent().putExtra("lat", 30.25961).putExtra("lon", 120.13004);
		MapShowActivity show = Robolectric.buildActivity(MapShowActivity.class, intent).setup().get();
		MapView map = (MapView) show.findViewById(R.id.mapview_show);
		// The map holds exactly one child view, the marker for the shared place.
		assertEquals(1, map.getChildCount());
		MapView.LayoutParams lp = (MapView.LayoutParams) map.getChildAt(0).getLayoutParams();
		// The expected point is the shared position in microdegrees (30.25961 gives 30259610 and
		// 120.13004 gives 120130040) passed through AmendMap.convertToBaidu09Coord; the two points
		// are compared by their string form.
		assertEquals(AmendMap.convertToBaidu09Coord(new GeoPoint(30259610, 120130040), 1).toString(),
				lp.point.toString());

		show.findViewById(R.id.btn_gowhere).performClick();
		Intent next = shadowOf(show).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		// A delta of 0: the destination's latitude must pass through unchanged.
		assertEquals(30.25961, next.getDoubleExtra("lat", 0), 0);
	}

	@Test
	public void aFarFixGetsARouteThatIsSteppedDrawnAndAskedAgainOnFoot() throws Exception {
		Intent intent = new Intent().putExtra("lat", 30.25961).putExtra("lon", 120.13004);
		// RouteActivity takes the destination from its extras and the route's start from the next
		// device fix.
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		// A fix a few kilometres from the destination, far enough that a route is asked for
		// instead of the already-here toast.
		fix(30.24290, 120.16930);
		// next_btn is enabled only once the directions answer has arrived and been split into
		// steps.
		await(() -> route.findViewById(R.id.next_btn).isEnabled());
		assertTrue(route.findViewById(R.id.where_me).isEnabled());
		// The mode in use is shown by its button being disabled: driving is the mode at first.
		assertFalse(route.findViewById(R.id.driving_mode).isEnabled());

		// The first press shows the first step in the WebView as HTML data.
		route.findViewById(R.id.next_btn).performClick();
		assertEquals("向<b>西北</b>行驶 4.2 公里", shadowOf((WebView) route.findViewById(R.id.gowhere_leginfo)).getLastLoadDataWithBaseURL().data);
		route.findViewById(R.id.next_btn).performClick();
		// After two presses there is no later step, so next turns off and prev turns on.
		assertFalse(route.findViewById(R.id.next_btn).isEnabled());
		assertTrue(route.findViewById(R.id.prev_btn).isEnabled());
		MapView map = (MapView) route.findViewById(R.id.mapview_show);
		// Laid out and drawn into a bitmap so that the route overlay's drawing code runs; a
		// MapView that is never attached to a window is not drawn otherwise.
		map.layout(0, 0, 480, 800);
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// Walking asks for the route again on foot; when that answer arrives, driving becomes the
		// selectable mode.
		route.findViewById(R.id.walking_mode).performClick();
		await(() -> route.findViewById(R.id.driving_mode).isEnabled());
		assertFalse(route.findViewById(R.id.walking_mode).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a device does: a recycled bitmap throws
	public void aRouteOpenedAgainAfterClosingDrawsItsArrows() throws Exception {
		Intent intent = new Intent().putExtra("lat", 30.25961).putExtra("lon", 120.13004);
		// held, as a device holds its drawables, so that the resource cache keeps the arrow's bitmap
		Drawable held = HupanApplication.getInstance().getResources().getDrawable(R.drawable.gowhere_arrow);
		// Two rounds: the second screen draws its arrows after the first screen has been
		// destroyed, and a bitmap the first screen recycled while the resource cache still holds
		// it would throw under native graphics.
		for (int i = 0; i < 2; i++) {
			ActivityController<RouteActivity> opened = Robolectric.buildActivity(RouteActivity.class, intent).setup();
			fix(30.24290, 120.16930);
			await(() -> opened.get().findViewById(R.id.next_btn).isEnabled());
			MapView map = (MapView) opened.get().findViewById(R.id.mapview_show);
			map.layout(0, 0, 480, 800);
			map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			// Taken through destroy so that the screen's teardown runs before the next round opens
			// a new one.
			opened.pause().stop().destroy();
		}
	}

	@Test
	public void aRouteFoundBeforeTheMapIsLaidOutIsFittedOnceItIs() throws Exception {
		Intent intent = new Intent().putExtra("lat", 30.25961).putExtra("lon", 120.13004);
		// Created, started and resumed but not made visible, so the map has no size when the route
		// arrives.
		ActivityController<RouteActivity> opened = Robolectric.buildActivity(RouteActivity.class, intent).create().start().resume();
		fix(30.24290, 120.16930);
		await(() -> opened.get().findViewById(R.id.next_btn).isEnabled());
		// visible attaches the window and lays out the map, and the route found earlier is fitted
		// then.
		opened.visible();
		// The zoom level the route is fitted to once the map has a size.
		assertEquals(13, ((MapView) opened.get().findViewById(R.id.mapview_show)).getZoomLevel());
	}

	@Test
	public void aFixAtThePlaceSaysAlreadyHere() {
		Intent intent = new Intent().putExtra("lat", 30.25961).putExtra("lon", 120.13004);
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		// A fix exactly at the destination.
		fix(30.25961, 120.13004);
		assertEquals(route.getString(R.string.gowhere_already_here), ShadowToast.getTextOfLatestToast());
		// No route is asked for, so next stays disabled.
		assertFalse(route.findViewById(R.id.next_btn).isEnabled());
	}

	@Test
	public void theShareScreenNamesTheAreaOfTheFix() throws Exception {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		fix(30.25961, 120.13004);
		// The check-in button asks for the name of the area around the latest fix; only the prefix
		// of ApiServer's answer, province and city, is checked.
		share.findViewById(R.id.share_publish_camera_checkin).performClick();
		TextView where = (TextView) share.findViewById(R.id.where_i_am);
		await(() -> where.getText().toString().startsWith("中国浙江省杭州市"));
	}

	@Test
	public void distanceHelpers() {
		// 111319.4908 m is 2π × 6378137 / 360, one degree of arc on a sphere of that radius, so
		// one degree of latitude along a meridian.
		assertEquals(111319.4908, RouteActivity.getDistance(30, 120, 31, 120), 1e-4);
		assertEquals(111319.4908, RouteActivity.getDistanceLat(31, 30), 1e-4);
		// At latitude 60 a degree of longitude is half a degree of latitude, since cos 60° is 0.5:
		// 55659.7454 m.
		assertEquals(55659.7454, RouteActivity.getDistanceLng(60, 120, 121), 1e-4);
		// The distance in pixels between screen points: the 3-4-5 triangle gives exactly 5.
		assertEquals(5.0, RouteActivity.calcDistance(new Point(0, 0), new Point(3, 4)), 0);
	}
}
