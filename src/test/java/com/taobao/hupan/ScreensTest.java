/*
 * Opens every activity the manifest declares, after a real sign-in against the in-process API
 * server. Each RuntimeException is collected as a "name: exception" line instead of stopping at
 * the first one. Comparing the list's text with "[]" makes a failure message name every screen
 * that broke. The server is started before the test and stopped after, and the DatabaseManager
 * instance is recycled so the next test opens its own.
 */
package com.taobao.hupan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obrilia.android.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ApiServer;

/** Every screen of the manifest opens with its layout for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	@Test
	public void everyScreenOfTheManifestOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartTest.signIn(app);

		List<String> failed = new ArrayList<String>();
		// Without GET_ACTIVITIES the PackageInfo's activities array is not filled, and the loop
		// would have nothing to open.
		for (ActivityInfo screen : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// the extras the screens that open them always give
			Intent intent = new Intent().putExtra("url", "http://127.0.0.1/")
					.putExtra("extraIntent", new Intent())
					.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///none.mp4"));
			try {
				// setup runs create, start, postCreate, resume and visible, so a crash in any of
				// those steps is caught below under this screen's name.
				ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
				// closed again as Android closes it, so that no receiver of it outlives the test
				if (!opened.get().isFinishing()) {
					// A screen that called finish during setup skips pause and stop and goes
					// straight to destroy.
					opened.pause().stop();
				}
				opened.destroy();
			} catch (RuntimeException e) {
				// Only runtime failures are collected: a ClassNotFoundException from Class.forName
				// is checked and still ends the test at once, while a ClassCastException from
				// asSubclass is listed here.
				failed.add(screen.name + ": " + e);
			}
		}
		assertEquals("[]", failed.toString());
	}
}
