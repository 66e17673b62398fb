/*
 * Static helpers shared by the screen tests in this package: call and register reach ApiServer
 * over HTTP without going through the app, signIn puts the app in the state a finished login
 * leaves, and await polls a condition while running the main looper. The class is final with a
 * private constructor, so it is never instantiated.
 */
package com.taobao.hupan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.User;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** What the screen tests share: the stand-in called directly, a signed-in user, and waiting on the main looper. */
final class ScreenTests {

	private ScreenTests() {
	}

	/** Calls the stand-in directly, as another phone would, and answers its data. */
	static JSONObject call(String url) throws Exception {
		// Reads the whole body; it must be JSON holding a data object, or JSONObject throws.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/** An account made on the stand-in with password secret7: its data (token, user_id). */
	static JSONObject register(String email, String name) throws Exception {
		// The name is URL-encoded so that names outside ASCII survive; the email is sent as it is.
		return call(HupanApplication.getInstance().getString(R.string.url_email_register)
				+ "email=" + email + "&password=secret7&username=" + URLEncoder.encode(name, "UTF-8"));
	}

	/** Signs this user in as the login screens leave it: the user info set, the user's database open and holding the user. */
	static void signIn(long userId, String token, String name) {
		HupanApplication app = HupanApplication.getInstance();
		CurrentUserInfo info = new CurrentUserInfo();
		info.setUserId(userId);
		info.setToken(token);
		app.setLoginedUserInfo(info);
		// The user's database is opened before the User row is inserted, because syncInsert writes
		// into that database.
		app.initDB(userId);
		User me = new User();
		me.setUserId(userId);
		me.setUserName(name);
		DatabaseManager.getInstance().syncInsert(User.class, me.getContentValues());
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// A wall-clock deadline, so that work on other threads, such as network calls, gets real
		// time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more after the loop, so that a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}
}
