/*
 * Checks two results of ApplicationHelper.initEnv. The first is the user-agent string, built from
 * the package versionName, the device and the OS release. The second is that a system connectivity
 * broadcast for a connected Wi-Fi network is relayed as a local networkChange broadcast whose
 * nettype extra is 1, the same value getCommType returns. uninit runs after each test, so the
 * static environment never carries over into the next test.
 */
package com.obrilia.android.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.IntentActions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationHelperTest {

	/**
	 * Starts at -1, the same default getIntExtra uses below, so an unchanged value means no relay
	 * arrived.
	 */
	private int netType = -1;

	@After
	public void uninit() {
		// Clears the static state that initEnv set, even when the test failed.
		ApplicationHelper.uninitEnv(null);
	}

	@Test
	public void userAgentNamesVersionAndChannelAndNetworkChangesAreBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationHelper.initEnv(app);
		// Read from the package manager, so the expected string follows whatever versionName the
		// build has.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// the channel is the first line of assets/ttid.dat
		assertEquals("(hupan" + version + ")(Android;" + Build.DEVICE + ";" + Build.VERSION.RELEASE + ")(hupan_android)",
				ApplicationHelper.getUserAgent());

		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				netType = intent.getIntExtra("nettype", -1);
			}
		}, new IntentFilter(IntentActions.networkChangeAction));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Sent through the application as the system would send it; the test expects the helper to
		// catch it and rebroadcast locally.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, netType);
		assertEquals(1, ApplicationHelper.getCommType());
	}
}
