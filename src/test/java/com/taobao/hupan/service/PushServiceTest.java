/*
 * Sets up a signed-in user with id 7 and its database row, then resets the AlarmPushManager
 * singleton to this application with no alarm. After that it starts PushService and reads the next
 * scheduled alarm from the shadow AlarmManager at each stage. The move to the background is
 * simulated two ways at once: a running-task list whose top activity is the launcher, and the
 * appBackgroundAction broadcast sent through LocalBroadcastManager. The main looper is idled so
 * the broadcast is handled before the interval is read.
 */
package com.taobao.hupan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.User;
import com.taobao.hupan.push.AlarmPushManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.IntentActions;

/**
 * While a user is signed in the push alarm polls every 2 minutes with the app in front and every
 * 15 behind; the service switches it when the app changes sides and stops it when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void alarmPeriodFollowsTheAppToTheBackground() {
		HupanApplication app = HupanApplication.getInstance();
		CurrentUserInfo info = new CurrentUserInfo();
		info.setUserId(7);
		// The same id 7 goes to the login info, the database and the inserted User row, so the
		// service sees one consistent signed-in user.
		app.setLoginedUserInfo(info);
		app.initDB(7);
		User me = new User();
		me.setUserId(7);
		DatabaseManager.getInstance().syncInsert(User.class, me.getContentValues());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// the manager is a process singleton: bound to this test's application, with no alarm yet
		AlarmPushManager.getInstance(app).init(app);
		AlarmPushManager.getInstance(app).stopAlarm();

		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// The interval is in milliseconds: 2 * 60 * 1000 = 120000 right after the start command.
		assertEquals(2 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);

		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(IntentActions.appBackgroundAction));
		shadowOf(Looper.getMainLooper()).idle();
		// After the broadcast is handled the interval is 15 * 60 * 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);

		service.destroy();
		// destroy runs the service's shutdown, after which peekNextScheduledAlarm finds nothing.
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
