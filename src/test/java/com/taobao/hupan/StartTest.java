/*
 * Checks which screen the launcher opens before and after a sign-in, and provides signIn, which
 * ScreensTest and AccountFlowTest also call. signIn registers an account with a direct HTTP
 * request to the register URL, then drives the real login screen and waits on the main looper
 * until the application holds a current user. The API server must be running for it, so each test
 * starts the server in setUp and stops it in tearDown. tearDown also recycles DatabaseManager so
 * the next test opens its own.
 */
package com.taobao.hupan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.activity.EntryActivity;
import com.taobao.hupan.activity.LoginActivity;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.core.HupanApplication;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** The app's start as the manifest joins it: its launcher under its Application, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric's application for the current test, which the first test asserts is a
	 * HupanApplication.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	/** Starts the launcher and returns the class name of the screen it opens next. */
	private String startedAfterLaunch() throws Exception {
		// The manifest's launcher activity; this intent is explicit, so its component names the
		// class to build.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(screen, launch).setup().get();
		// Two seconds of looper time let the launcher's delayed start of the next screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// If the launcher started nothing within those two seconds, getNextStartedActivity returns
		// null and this line throws a NullPointerException.
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	/** Makes an account on the stand-in and signs in with it on the login screen, until its profile is loaded. */
	public static void signIn(Application app) throws Exception {
		// The query is appended straight onto the resource string, so the register URL is expected
		// to end ready for parameters. Reading the whole response makes sure the server has
		// handled the registration before the login screen uses the account.
		try (InputStream in = new URL(app.getString(R.string.url_email_register)
				+ "email=hu@example.com&password=secret7&username=hu").openStream()) {
			in.readAllBytes();
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_edittext)).setText("hu@example.com");
		((EditText) login.findViewById(R.id.login_password_edittext)).setText("secret7");
		// Login answers asynchronously. The loop allows up to 500 passes of a 10 ms sleep plus a
		// main-looper idle, about five seconds in all, for the callback to set the current user.
		login.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 500 && HupanApplication.getInstance().getCurrentUser() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Reaching this line with no user means the five-second wait ran out.
		assertNotNull(HupanApplication.getInstance().getCurrentUser());
	}

	@Test
	public void theLauncherOpensTheEntryScreenWithoutALoginAndTheTimelineWithOne() throws Exception {
		// Confirms the manifest's Application class is the one in use, since the later checks read
		// its state.
		assertEquals(HupanApplication.class, app.getClass());
		assertEquals(EntryActivity.class.getName(), startedAfterLaunch());

		// After sign-in, the second startedAfterLaunch builds a fresh launcher screen, so only
		// that screen's started intents are read.
		signIn(app);
		assertEquals(ShareListActivity.class.getName(), startedAfterLaunch());
	}
}
