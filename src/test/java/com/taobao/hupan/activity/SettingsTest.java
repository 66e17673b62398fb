/*
 * Drives the signed-in user's screens under Robolectric against ApiServer and checks each change
 * both in the app's state and on the server, by reading the server's answers directly. setUp signs
 * in the account that StartTest.signIn creates, and tearDown stops the server and recycles
 * DatabaseManager. server appends the app's current token to a url, so it reads as whichever user
 * the app holds at that moment. serverProfile turns failures into null so that it can sit inside
 * await conditions.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.StartTest;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.lock.SetLockActivity;
import com.taobao.hupan.push.AlarmPushManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;
import unnamed.Md5Utils;

/**
 * The signed-in user's screens: password and mail change, settings (profile, a push toggle and the
 * friend preference, the lock setting, log out), the side menu and the in-app browser; against the
 * API stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private HupanApplication app;

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		app = HupanApplication.getInstance();
		StartTest.signIn(app); // hu@example.com / secret7
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		DatabaseManager.getInstance().recycle();
	}

	/** The data of a stand-in answer to this url plus the app's current token. */
	private JSONObject server(String url) throws Exception {
		// The url must already end with a separator for token to follow, as the login url built
		// below ends in &.
		try (InputStream in = new URL(url + "token=" + app.getLoginedUserInfo().getToken()).openStream()) {
			// optJSONObject answers null when an answer has no data object, instead of throwing.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("data");
		}
	}

	private String serverProfile(String key) {
		try {
			// Any failure, a network error or a missing key, answers null, so a wait keeps polling
			// until the server holds the value.
			return server(app.getString(R.string.url_profile)).getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void passwordChangeKeepsTheSessionAndTheNewPasswordLogsIn() throws Exception {
		ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		screen.mOldPwd.setText("secret7");
		screen.mNewPwd.setText("secret8");
		screen.mAgainNewPwd.setText("secret8");
		screen.findViewById(R.id.btn_ok).performClick();
		await(screen::isFinishing);

		// The login saved under hupan/strLoginUser contains the token the app holds after the
		// change.
		assertTrue(app.getSharedPreferences("hupan", 0).getString("strLoginUser", "").contains(app.getLoginedUserInfo().getToken()));
		// A profile read with that token succeeds only if the server accepts it.
		assertEquals("hu", serverProfile("name")); // the new token is the server's
		// Logs in with the MD5 hex of the new password.
		JSONObject login = server(app.getString(R.string.url_login) + "username=hu@example.com&md5pass=" + Md5Utils.md5Hex("secret8") + "&");
		assertTrue(login.has("token"));
	}

	@Test
	public void mailChangeReachesTheServer() throws Exception {
		ModifyMailActivity screen = Robolectric.buildActivity(ModifyMailActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.mail)).setText("lake@example.com");
		screen.findViewById(R.id.next_btn).performClick();
		await(screen::isFinishing);

		// The change shows both in the app's current user and on the server.
		assertEquals("lake@example.com", app.getCurrentUser().getEmail());
		assertEquals("lake@example.com", serverProfile("email"));
	}

	@Test
	public void nameGenderAndBirthdayReachTheServer() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.name_item).performClick();
		settings.mNameEdit.setText("湖畔湖畔湖畔");
		settings.mNameEdit.getText().replace(0, 6, "湖畔"); // the whole name selected and typed over
		settings.findViewById(R.id.board).performClick(); // a tap outside commits the name
		await(() -> "湖畔".equals(serverProfile("name")));

		settings.findViewById(R.id.gender_female).performClick();
		// The server stores the gender as the app's localized women string.
		await(() -> app.getString(R.string.women).equals(serverProfile("gender")));

		settings.findViewById(R.id.setting_birthday_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month in updateDate counts from zero: 4 is May.
		picker.updateDate(1990, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> settings.mBirthday.getText().toString().contains("1990"));
		// The server holds the birthday exactly as the screen shows it.
		assertEquals(settings.mBirthday.getText().toString(), serverProfile("birthday"));
	}

	@Test
	public void aPushToggleAndTheFriendPreferenceReachTheServer() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// the server's settings shown first
		await(() -> settings.mSp.contains("notify_replay_me") && settings.mSp.contains("notify_friend_preferences"));
		// Turns the reply push off: 0 is stored locally and reply becomes false on the server.
		settings.mReplyMe.performClick();
		// The default of 1 makes a key that is still missing count as not changed yet.
		await(() -> settings.mSp.getInt("notify_replay_me", 1) == 0);
		assertFalse(server(app.getString(R.string.url_push_msg)).getJSONObject("push_type").getBoolean("reply"));

		// Reads the current state, so the test works whichever way the server started; the tap
		// flips it.
		boolean seeFriend = !settings.mPreferences.isChecked();
		settings.mPreferences.performClick();
		// The default !seeFriend makes a missing key count as not changed yet.
		await(() -> settings.mSp.getBoolean("notify_friend_preferences", !seeFriend) == seeFriend);
		assertEquals(seeFriend, server(app.getString(R.string.url_preferences)).getJSONObject("preferences_type").getBoolean("see_friend"));
	}

	@Test
	public void theLockSettingTurnsTheLockOnAndOpensThePatternScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.gestures_lockscreen_item).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The flag is set as soon as the row is tapped.
		assertTrue(settings.mSp.getBoolean("new_function_lockscreen", false));

		LockscreenSettingActivity lock = Robolectric.buildActivity(LockscreenSettingActivity.class, intent).setup().get();
		// The pattern row stays hidden until the lock is turned on.
		assertEquals(View.GONE, lock.findViewById(R.id.set_lockscreen_item).getVisibility());
		lock.findViewById(R.id.btn_open_lockscreen).performClick();
		// Turning the lock on sets has_lock in the same preferences that SettingsActivity uses.
		assertTrue(settings.mSp.getBoolean("has_lock", false));
		lock.findViewById(R.id.set_lockscreen_item).performClick();
		assertEquals(SetLockActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutReturnsToTheEntryScreen() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logoff_item).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(app.getLoginedUserInfo());
		// The saved login is set to an empty string, not removed; the null default tells the two
		// apart.
		assertEquals("", app.getSharedPreferences("hupan", 0).getString("strLoginUser", null));
		assertEquals(EntryActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuOpensItsScreensAndMarksNewMessagesAfterAPush() throws Exception {
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		NavigationActivity menu = controller.get();
		// Parallel arrays: tapping rows[i] must start screens[i].
		int[] rows = { R.id.message_item, R.id.setting_item, R.id.record_item, R.id.favorite_item, R.id.advice_item };
		Class<?>[] screens = { MessageActivity.class, SettingsActivity.class, HomePageActivity.class, FavoriteActivity.class, AsistantActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// The unread badge is hidden before any message arrives.
		assertEquals(View.GONE, menu.findViewById(R.id.msgNumValue).getVisibility());

		// a friend request from another account, then the push poll while the menu is open
		String friend;
		// Registers a second account; only its token is kept.
		try (InputStream in = new URL(app.getString(R.string.url_email_register) + "email=b@example.com&password=secret7&username=b").openStream()) {
			friend = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("token");
		}
		// url_circle_notice_add is formatted with the signed-in user's id and called with the
		// second account's token, so it sends a request to the signed-in user.
		try (InputStream in = new URL(app.getString(R.string.url_circle_notice_add, app.getLoginedUserInfo().getUserId())
				+ "token=" + URLEncoder.encode(friend, "UTF-8")).openStream()) {
			in.readAllBytes();
		}
		// Runs one push poll directly, as the alarm would.
		new AlarmPushManager().onReceive(app, new Intent(app, AlarmPushManager.class));
		await(() -> menu.findViewById(R.id.msgNumValue).getVisibility() == View.VISIBLE);
		controller.destroy(); // its push receiver goes with it
	}

	@Test
	public void browserLoadsItsUrl() {
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", "127.0.0.1/help.html");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1/help.html", shadowOf((WebView) web.findViewById(R.id.my_webview)).getLastLoadedUrl());
		intent.putExtra("url", "https://127.0.0.1/help.html");
		web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("https://127.0.0.1/help.html", shadowOf((WebView) web.findViewById(R.id.my_webview)).getLastLoadedUrl());
		// The back button finishes the screen.
		web.findViewById(R.id.back_btn).performClick();
		assertTrue(web.isFinishing());
	}
}
