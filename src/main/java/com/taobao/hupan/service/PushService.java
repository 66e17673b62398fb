/*
 * A started, unbound service that owns the push alarm's lifetime. Each start runs
 * startAlarmIfOnline, and while the service lives a local receiver reruns startAlarm on every
 * background or foreground broadcast. Destroying the service unregisters the receiver and stops
 * the alarm.
 */
package com.taobao.hupan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.hupan.push.AlarmPushManager;

import unnamed.IntentActions;

/**
 * Keeps the push alarm running while a user database is open (started by
 * HupanApplication.initDB, stopped on logout and quit). When the app goes to the background or
 * comes back, the alarm is rescheduled so that it polls at the period of the new state.
 */
public class PushService extends Service {

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlarmPushManager.getInstance(getApplicationContext()).startAlarm();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Null means no client can bind, so the service is only ever started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(IntentActions.appBackgroundAction);
		filter.addAction(IntentActions.appForegroundAction);
		// Local broadcasts reach only this process, so only the app's own background and
		// foreground actions trigger the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmPushManager.getInstance(getApplicationContext()).startAlarmIfOnline();
		// If the system kills the process, START_STICKY asks it to recreate the service and call
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate, then stops the alarm.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
		AlarmPushManager.getInstance(getApplicationContext()).stopAlarm();
		super.onDestroy();
	}
}
