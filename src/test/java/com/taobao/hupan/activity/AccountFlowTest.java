/*
 * Drives the account screens end to end against ApiServer, which runs in-process and is started
 * for each test. Tests build real activities with Robolectric, click their views, and wait for
 * asynchronous server calls by idling the main looper in loops bounded to ten seconds.
 * awaitStarted is the common join point: it drains the application's started intents until one
 * names the wanted screen, and the test then builds that screen itself from the intent. Lock tests
 * write has_lock and lock_password into the per-user preferences file user_<id> before building
 * the lock screen.
 */
package com.taobao.hupan.activity;

import static com.taobao.hupan.activity.ScreenTests.call;
import static com.taobao.hupan.activity.ScreenTests.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.lock.ConfirmLockActivity;
import com.taobao.hupan.lock.LockReceiver;
import com.taobao.hupan.lock.SetLockActivity;
import com.taobao.hupan.push.AlarmPushManager;
import com.tencent.tauth.TAuthView;
import com.weibo.net.WeiboAuthView;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import unnamed.IntentActions;
import unnamed.Md5Utils;
import unnamed.NetworkType;
import unnamed.PatternCell;
import unnamed.UpgradeDialogHelper;

/**
 * Start, sign-up and sign-in against the API stand-in started in-process, and the lock screen's
 * five tries.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	/**
	 * Taken in setUp from HupanApplication.getInstance, after Robolectric has created this test's
	 * application.
	 */
	private HupanApplication app;

	@Before
	public void setUp() throws Exception {
		ApiServer.start(ApiServer.resourcePort());
		app = HupanApplication.getInstance();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
		// the database manager outlives the test's application: let the next test open its own
		DatabaseManager.getInstance().recycle();
	}

	/** Waits for the app to start a screen of this class and returns its intent. */
	private Intent awaitStarted(Class<?> screen) throws InterruptedException {
		// Each pass idles the main looper so posted callbacks can call startActivity, then drains
		// every queued intent. Intents for other screens are consumed and dropped, so a later call
		// will not see them. fail throws after ten seconds, so the return null after it is never
		// reached.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
					return intent;
				}
			}
			Thread.sleep(20);
		}
		fail(screen.getSimpleName() + " was not started");
		return null;
	}

	/**
	 * Signs in user 42 with token "t" and returns that id, which names the user_42 preferences
	 * file the lock tests write.
	 */
	private long signedInUser() {
		signIn(42, "t", "小湖");
		return 42;
	}

	@Test
	public void splashOpensEntryWithoutLoginAndTheLockWithOne() throws Exception {
		// First launch with no user: one second of looper time runs the launch screen's delay
		// before the entry screen is awaited.
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		awaitStarted(EntryActivity.class);

		long uid = signedInUser();
		// commit writes synchronously, so the lock settings are stored before the second launch
		// screen is built.
		app.getSharedPreferences("user_" + uid, 0).edit().putBoolean("has_lock", true).putString("lock_password", "0124").commit();
		// A second launch screen, now with a signed-in user whose lock is set, must lead to the
		// confirm-lock screen.
		Robolectric.buildActivity(StartActivity.class).setup();
		awaitStarted(ConfirmLockActivity.class);
	}

	@Test
	public void lockPatternIsDrawnTwiceThenSaved() throws Exception {
		long uid = signedInUser();
		SetLockActivity set = Robolectric.buildActivity(SetLockActivity.class).setup().get();
		// Three cells are too few, so the next button gets no click listener.
		set.onPatternDetected(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2)));
		assertFalse(set.findViewById(R.id.button_next).hasOnClickListeners()); // under 4 cells
		// A valid four-cell pattern, then the retry button, which must take the next button's
		// listener away again.
		set.onPatternDetected(Arrays.asList(PatternCell.of(2, 2), PatternCell.of(1, 1), PatternCell.of(0, 0), PatternCell.of(0, 1)));
		set.findViewById(R.id.button_left).performClick(); // retry
		assertFalse(set.findViewById(R.id.button_next).hasOnClickListeners());

		// The same four cells are drawn twice, once before next and once before confirm. The test
		// expects them to be saved as the string 0124, the value the other lock tests write
		// directly.
		java.util.List<PatternCell> pattern = Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 1));
		set.onPatternDetected(pattern);
		set.findViewById(R.id.button_next).performClick();
		set.onPatternDetected(pattern);
		set.findViewById(R.id.button_confirm).performClick();

		SharedPreferences prefs = app.getSharedPreferences("user_" + uid, 0);
		assertTrue(prefs.getBoolean("has_lock", false));
		assertEquals("0124", prefs.getString("lock_password", ""));
	}

	@Test
	public void versionCheckOffersAnUpgradeOnlyForANewerVersion() throws Exception {
		EntryActivity screen = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// ApplicationHelper's update state is static, so both flags are reset so that a value left
		// by an earlier test cannot end the wait below early.
		ApplicationHelper.setShouldUpdate(false);
		ApplicationHelper.setDownloadUrl(null);
		new UpgradeDialogHelper().checkUpdate(screen);
		long end = System.currentTimeMillis() + 10000;
		// A non-null download URL is taken as the sign that the first check has had its answer.
		while (ApplicationHelper.getDownloadUrl() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(ApplicationHelper.isShouldUpdate()); // the stand-in's latest is this app's version

		// Raising the server's latest version should make the second check set shouldUpdate and
		// show a dialog.
		ApiServer.latestVersion = "9.0";
		new UpgradeDialogHelper().checkUpdate(screen);
		end = System.currentTimeMillis() + 10000;
		while (!ApplicationHelper.isShouldUpdate() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable()); // an upgrade the app needs
	}

	@Test
	public void fiveWrongPatternsLogOut() throws Exception {
		long uid = signedInUser();
		SharedPreferences prefs = app.getSharedPreferences("user_" + uid, 0);
		prefs.edit().putBoolean("has_lock", true).putString("lock_password", "0124").commit();
		ConfirmLockActivity lock = Robolectric.buildActivity(ConfirmLockActivity.class).setup().get();

		// Four wrong tries must leave the user signed in. The fifth, below, must log out, clear
		// has_lock and open the entry screen with from_lock set.
		for (int i = 0; i < 4; i++) {
			lock.onPatternDetected(Arrays.asList(PatternCell.of(2, 2), PatternCell.of(2, 1), PatternCell.of(2, 0), PatternCell.of(1, 0)));
		}
		assertNotNull(app.getLoginedUserInfo());
		lock.onPatternDetected(Arrays.asList(PatternCell.of(2, 2), PatternCell.of(2, 1), PatternCell.of(2, 0), PatternCell.of(1, 0)));

		assertNull(app.getLoginedUserInfo());
		assertFalse(prefs.getBoolean("has_lock", true));
		assertEquals("from_lock", awaitStarted(EntryActivity.class).getStringExtra("from_lock"));
	}

	@Test
	public void theLockKeepsItsTriesLeftWhenLeftAndReturnedTo() throws Exception {
		long uid = signedInUser();
		app.getSharedPreferences("user_" + uid, 0).edit().putBoolean("has_lock", true).putString("lock_password", "0124").commit();
		// The controller is kept, rather than only the activity, so the test can take the screen
		// through background and back.
		ActivityController<ConfirmLockActivity> controller = Robolectric.buildActivity(ConfirmLockActivity.class).setup();
		for (int i = 0; i < 4; i++) {
			controller.get().onPatternDetected(Arrays.asList(PatternCell.of(2, 2), PatternCell.of(2, 1), PatternCell.of(2, 0), PatternCell.of(1, 0)));
		}
		// Leaving the screen and returning must not reset the count: after four misses before the
		// stop, the single miss after resume is the fifth and logs out.
		controller.pause().stop().restart().start().resume();
		controller.get().onPatternDetected(Arrays.asList(PatternCell.of(2, 2), PatternCell.of(2, 1), PatternCell.of(2, 0), PatternCell.of(1, 0)));

		assertNull(app.getLoginedUserInfo());
	}

	@Test
	public void pollInTheBackgroundNotifiesAFriendRequest() throws Exception {
		// Two accounts are made directly on the server, and a circle notice is added for me's user
		// id, posted with the friend's token and id, for the poll to report.
		JSONObject me = call(app.getString(R.string.url_email_register) + "email=a@example.com&password=secret7&username=a");
		JSONObject friend = call(app.getString(R.string.url_email_register) + "email=b@example.com&password=secret7&username=b");
		call(app.getString(R.string.url_circle_notice_add, me.getLong("user_id")) + "token=" + friend.getString("token")
				+ "&userId=" + friend.getLong("user_id"));
		signIn(me.getLong("user_id"), me.getString("token"), null);
		// The task list is set so that the top activity is the home launcher, not one of the app's
		// screens.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));

		// onReceive is called directly with the intent the alarm would deliver.
		new AlarmPushManager().onReceive(app, new Intent(app, AlarmPushManager.class));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for notification id 1. If it never appears, the next line throws
		// on a null notification.
		while (shadowOf(notifications).getNotification(1) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// getSavedIntent reads the intent that the notification's PendingIntent wraps.
		Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		// a push without a topic opens the page of the user it came from
		assertEquals(TAHomePageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(friend.getLong("user_id"), open.getLongExtra("user_id", 0));
		// msg_num in the hupan preferences is expected to count the single notice.
		assertEquals(1, app.getSharedPreferences("hupan", 0).getInt("msg_num", 0));

		// back from the page the push opened goes to the timeline
		TAHomePageActivity page = Robolectric.buildActivity(TAHomePageActivity.class, open).setup().get();
		// The back key is sent straight to onKeyDown, as the system would deliver it.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(awaitStarted(ShareListActivity.class));
		assertTrue(page.isFinishing());
	}

	@Test
	public void screenOffThenBackShowsTheLockAgain() throws Exception {
		long uid = signedInUser();
		app.getSharedPreferences("user_" + uid, 0).edit().putBoolean("has_lock", true).putString("lock_password", "0124").commit();
		// The broadcast is handled on the main looper, so the idle is needed before the background
		// state is read.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ApplicationHelper.getBackgroundState());
		// what a screen coming back sends (BaseActivity.baseOnResume), handed to the receiver itself:
		// the local broadcast manager outlives each test's application
		new LockReceiver().onReceive(app, new Intent(IntentActions.appForegroundAction));

		// The lock screen must be started again, with back_to_front set to true on its intent.
		assertTrue(awaitStarted(ConfirmLockActivity.class).getBooleanExtra("back_to_front", false));
	}

	@Test
	public void mailSignUpThenProfileOpensTheTimeline() throws Exception {
		// The mail option is picked through the radio group with id gender_group before the fields
		// are filled.
		RegisterStepOneActivity step = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
		((RadioGroup) step.findViewById(R.id.gender_group)).check(R.id.mail_register_btn);
		((EditText) step.findViewById(R.id.mail)).setText("hu@example.com");
		((EditText) step.findViewById(R.id.real_name)).setText("小湖");
		((EditText) step.findViewById(R.id.password)).setText("secret7");
		step.findViewById(R.id.next_btn).performClick();
		Intent info = awaitStarted(RegisterInfoActivity.class);
		// The info screen must be told it came from the mail sign-up, and the new account's
		// siteType must be 0.
		assertEquals(RegisterInfoActivity.FROM_MAIL, info.getIntExtra("from", 0));
		assertEquals(0, app.getLoginedUserInfo().getSiteType());

		RegisterInfoActivity profile = Robolectric.buildActivity(RegisterInfoActivity.class, info).setup().get();
		((RadioGroup) profile.findViewById(R.id.gender_group)).check(R.id.female_radio);
		// Picking a gender and pressing entry finishes the sign-up; the name from step one must
		// reach the current user.
		profile.findViewById(R.id.entry_btn).performClick();
		awaitStarted(ShareListActivity.class);
		assertEquals("小湖", app.getCurrentUser().getUserName());
		assertEquals(app.getString(R.string.women), app.getCurrentUser().getGender());
	}

	@Test
	public void phoneSignUpWithTheTextedCodeOpensTheTimeline() throws Exception {
		RegisterStepOneActivity step = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
		((EditText) step.findViewById(R.id.phone_number)).setText("13912345678");
		step.findViewById(R.id.get_code_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		// This loop only sleeps and never idles the main looper, so it relies on the code request
		// reaching the server without main-looper work.
		while (ApiServer.smsCode("13912345678") == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		((EditText) step.findViewById(R.id.auth_code)).setText(ApiServer.smsCode("13912345678"));
		step.findViewById(R.id.next_btn).performClick();
		Intent info = awaitStarted(RegisterInfoActivity.class);
		// The phone number must be handed on to the info screen, which then registers with its
		// name, password and gender.
		assertEquals("13912345678", info.getStringExtra("phoneNumber"));

		RegisterInfoActivity profile = Robolectric.buildActivity(RegisterInfoActivity.class, info).setup().get();
		((EditText) profile.findViewById(R.id.register_name)).setText("阿湖");
		((EditText) profile.findViewById(R.id.register_password)).setText("secret7");
		((RadioGroup) profile.findViewById(R.id.gender_group)).check(R.id.male_radio);
		profile.findViewById(R.id.entry_btn).performClick();
		awaitStarted(ShareListActivity.class);
		assertEquals("13912345678", app.getCurrentUser().getPhoneNum());
		assertEquals(0, app.getLoginedUserInfo().getSiteType());
	}

	@Test
	public void taobaoLoginAsksForTheCheckCodeAfterAWrongPassword() throws Exception {
		// login_type 1 opens the login screen in its Taobao mode. The first sign-in there must
		// lead to the info screen with from 3 and siteType 1.
		Intent taobao = new Intent(app, LoginActivity.class).putExtra("login_type", 1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, taobao).setup().get();
		login.mAccount.setText("hu_tb");
		login.mPassword.setText("secret7");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(3, awaitStarted(RegisterInfoActivity.class).getIntExtra("from", 0)); // first Taobao login
		assertEquals(1, app.getLoginedUserInfo().getSiteType());
		// Logging out makes the second attempt start with no user, so the null check at the end
		// means the wrong password signed no one in.
		app.logout();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, taobao).setup().get();
		again.mAccount.setText("hu_tb");
		again.mPassword.setText("wrong77");
		again.findViewById(R.id.login_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		// loginType is expected to become 2 once the server refuses the password, and the
		// check-code layout then shows.
		while (again.loginType != 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.code_layout).getVisibility());
		assertNull(app.getLoginedUserInfo());
	}

	@Test
	public void qqSignInScreenLogsIn() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		entry.findViewById(R.id.qq_login_button).performClick();
		// The QQ button must start TAuthView. Its form is the first child of the content view,
		// with an EditText first and a button second.
		Intent auth = awaitStarted(TAuthView.class);

		TAuthView qq = Robolectric.buildActivity(TAuthView.class, auth).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) qq.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("10001");
		form.getChildAt(1).performClick();
		// The auth screen answers by starting EntryActivity again. Building that screen from the
		// intent lets it finish the QQ sign-in, which must lead to the info screen with from 3 and
		// siteType 2.
		Robolectric.buildActivity(EntryActivity.class, awaitStarted(EntryActivity.class)).setup();

		assertEquals(3, awaitStarted(RegisterInfoActivity.class).getIntExtra("from", 0));
		assertEquals(2, app.getLoginedUserInfo().getSiteType());
	}

	@Test
	public void weiboRedirectLogsIn() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		Intent intent = new Intent(app, WeiboAuthView.class).putExtra("appKey", "2000000001");
		WeiboAuthView weibo = Robolectric.buildActivity(WeiboAuthView.class, intent).setup().get();
		WebView page = (WebView) weibo.findViewById(R.id.my_webview);
		// The appKey extra must appear as client_id in the first page the WebView loads.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("client_id=2000000001"));

		// The client is given the redirect URL a finished authorization would load, with the token
		// and its lifetime in the part after #.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://callback.example#access_token=wb-1&expires_in=3600", null);

		assertEquals(3, awaitStarted(RegisterInfoActivity.class).getIntExtra("from", 0));
		assertEquals(3, app.getLoginedUserInfo().getSiteType());
	}

	@Test
	public void entryShowsTheBundledTopicsReplacedByTheServersNewerOnes() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Topic id 1 marks the bundled list shown before the server answers, so the loop waits
		// until the first topic has another id.
		while (entry.mTopicList.get(0).getTopicId() == 1 && System.currentTimeMillis() < end) { // the bundled one
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(entry.mTopicList.get(0).getText().contains("湖畔小助手")); // the stand-in's topic
		// A count of one means the server's list replaced the bundled topics rather than being
		// added to them.
		assertEquals(1, entry.mAdapter.getCount());
		assertTrue(app.getSharedPreferences("hupan", 0).getString("navi_topic", "").contains("湖畔小助手")); // cached for next time
	}

	@Test
	public void connectivityChangesSetTheNetworkStateAndThePushAlarm() throws Exception {
		signedInUser();
		AlarmPushManager.getInstance(app).init(app); // a process singleton: bound to this test's application
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast must set the state to NET_NULL and leave no alarm
		// scheduled.
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NetworkType.NET_NULL, app.getNetworkState());
		assertNull(alarms.peekNextScheduledAlarm());

		// A connected wifi network must set NET_WIFI and schedule the push alarm.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NetworkType.NET_WIFI, app.getNetworkState());
		assertNotNull(alarms.peekNextScheduledAlarm());
		// Cancels the alarm the wifi change scheduled on the process-wide manager.
		AlarmPushManager.getInstance(app).stopAlarm();
	}

	@Test
	public void anAccountTypedOnTheLoginStaysWhenTheScreenIsRebuilt() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		controller.get().mAccount.setText("hu@example.com");
		// recreate destroys the screen and builds a new one from its saved state, so the text must
		// come back through that state.
		controller.recreate();
		assertEquals("hu@example.com", controller.get().mAccount.getText().toString());
	}

	@Test
	public void loginRefusesAWrongPassword() throws Exception {
		call(app.getString(R.string.url_email_register) + "email=hu@example.com&password=secret7&username=hu");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.mAccount.setText("hu@example.com");
		login.mPassword.setText("wrong77");
		login.findViewById(R.id.login_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		// isRequesting is the login screen's own flag, and the loop waits for it to drop before
		// reading the toast.
		while (login.isRequesting && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(app.getLoginedUserInfo());
		// After a refused password the login screen must stay open.
		assertFalse(login.isFinishing());
	}

	/** An account signed up by phone on the stand-in directly, with this password. */
	private static void phoneAccount(Context app, String phone, String password) throws Exception {
		// The check request sends the code the server recorded for the first request, so get,
		// check and register must run in this order.
		call(app.getString(R.string.url_get_code) + "phone_num=" + phone);
		call(app.getString(R.string.url_check_code) + "phone_num=" + phone + "&check_code=" + ApiServer.smsCode(phone));
		call(app.getString(R.string.url_register) + "phoneNum=" + phone + "&password=" + password + "&username=hu");
	}

	@Test
	public void forgottenPasswordIsResetByTextedCodeThenLogsIn() throws Exception {
		phoneAccount(app, "13912345678", "secret7");
		// The code from the sign-up is kept so the loop below can tell when the reset request has
		// sent a new one. If the new code matched the old one, the loop would simply run its full
		// ten seconds.
		String old = ApiServer.smsCode("13912345678");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((EditText) forget.findViewById(R.id.phone_number)).setText("13912345678");
		forget.findViewById(R.id.get_code_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (old.equals(ApiServer.smsCode("13912345678")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		((EditText) forget.findViewById(R.id.auth_code)).setText(ApiServer.smsCode("13912345678"));
		forget.findViewById(R.id.next_btn).performClick();

		// After the code is accepted, the new-password screen is awaited and built. Confirming the
		// new password must then open the login screen.
		SetNewPwdActivity set = Robolectric.buildActivity(SetNewPwdActivity.class, awaitStarted(SetNewPwdActivity.class)).setup().get();
		((EditText) set.findViewById(R.id.input_new)).setText("secret8");
		((EditText) set.findViewById(R.id.again_input_pwd)).setText("secret8");
		set.findViewById(R.id.btn_ok).performClick();

		// Signing in by phone number with the new password must reach the timeline.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
		login.mAccount.setText("13912345678");
		login.mPassword.setText("secret8");
		login.findViewById(R.id.login_btn).performClick();
		awaitStarted(ShareListActivity.class);
		assertEquals("13912345678", app.getCurrentUser().getPhoneNum());
	}

	@Test
	public void forgottenPasswordByMailIsAskedAgainAfterARefusedAddressThenOpensTheLogin() throws Exception {
		call(app.getString(R.string.url_email_register) + "email=hu@example.com&password=secret7&username=hu");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((RadioGroup) forget.findViewById(R.id.gender_group)).check(R.id.mail_btn);
		((EditText) forget.findViewById(R.id.mail)).setText("hu@example.org"); // mistyped: refused
		forget.findViewById(R.id.next_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		// Waits until the refusal toast for the mistyped address appears before the address is
		// corrected.
		while (!"该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		((EditText) forget.findViewById(R.id.mail)).setText("hu@example.com");
		forget.findViewById(R.id.next_btn).performClick();
		awaitStarted(LoginActivity.class);
		// After the accepted address, the login screen must open with the find-password toast.
		assertEquals(app.getString(R.string.find_password_mail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTextedCodeBindsAPhoneToTheAccount() throws Exception {
		com.taobao.hupan.StartTest.signIn(app); // a mail account
		AccountActivatingActivity bind = Robolectric.buildActivity(AccountActivatingActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.phone_number)).setText("13912345678");
		bind.findViewById(R.id.get_code_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (ApiServer.smsCode("13912345678") == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		((EditText) bind.findViewById(R.id.auth_code)).setText(ApiServer.smsCode("13912345678"));
		bind.findViewById(R.id.next_btn).performClick();
		end = System.currentTimeMillis() + 10000;
		// The bind screen finishing is taken as the sign that the phone was bound.
		while (!bind.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("13912345678", app.getCurrentUser().getPhoneNum());
		app.logout(); // the phone now logs in too
		// Logs in directly by phone number, sending the MD5 hex of the password that
		// StartTest.signIn registered.
		call(app.getString(R.string.url_login) + "username=13912345678&md5pass=" + Md5Utils.md5Hex("secret7"));
	}
}
