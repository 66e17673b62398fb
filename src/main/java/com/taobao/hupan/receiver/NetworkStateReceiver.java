/*
 * Maps the active connection to a NetworkType and, on each connectivity broadcast, stores that
 * type in the application. It then starts the push alarm and resumes offline uploads when any
 * network is up, or cancels the alarm when there is none.
 */
package com.taobao.hupan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.push.AlarmPushManager;

import unnamed.NetworkType;
import unnamed.OfflineTopicManager;

/**
 * 网络状态变化广播
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public static NetworkType getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// No active network leaves NET_NULL; any active type other than Wi-Fi, Ethernet included,
		// is reported as NET_MOBILE.
		NetworkType type = NetworkType.NET_NULL;
		if (active != null) {
			if (active.getType() == ConnectivityManager.TYPE_WIFI) {
				type = NetworkType.NET_WIFI;
			} else {
				type = NetworkType.NET_MOBILE;
			}
		}
		return type;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkType type = getNetworkType(context);
		HupanApplication.getInstance().setNetworkState(type);
		// Only NET_NULL counts as offline, so Wi-Fi and mobile take the same branch.
		if(type != NetworkType.NET_NULL) {
			AlarmPushManager.getInstance(context).startAlarm();
			OfflineTopicManager.getInstance().resumeUpload();
		}else {
			AlarmPushManager.getInstance(context).cancelAlarm();
		}
	}
	
}
