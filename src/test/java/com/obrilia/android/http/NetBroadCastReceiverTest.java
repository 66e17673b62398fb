/*
 * Checks that a system connectivity-change broadcast, sent after the shadow ConnectivityManager
 * reports a connected Wi-Fi network, sets ApplicationHelper's communication type to 1. It also
 * checks that the broadcast is relayed exactly once as a local networkChange broadcast carrying
 * nettype 1. initEnv runs first, because the test expects the receiver to be in place after it.
 */
package com.obrilia.android.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentActions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetBroadCastReceiverTest {

	@Test
	public void aConnectivityChangeUpdatesTheNetworkTypeAndTellsTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationHelper.initEnv(app);
		// Every nettype received is collected, so the toString check also catches a second relay,
		// which would print [1, 1].
		final List<Integer> types = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				types.add(intent.getIntExtra("nettype", -1));
			}
		}, new IntentFilter(IntentActions.networkChangeAction));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// The system delivery and the local relay it posts both run on the main looper, and one
		// idle drains both in turn.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ApplicationHelper.getCommType());
		assertEquals("[1]", types.toString());
	}
}
