/*
 * Receives broadcasts, works out an integer code for the active connection via
 * ConnectivityManager, and forwards that code to the listener given at construction.
 */
package com.obrilia.android.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import unnamed.CommuTypeListener;

/**
 * 网络状态通知
 */
public class NetBroadCastReceiver extends BroadcastReceiver {
	private CommuTypeListener listener;

	public NetBroadCastReceiver(CommuTypeListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * 获取网络类型
	 */
	public int getNetworkType(Context context) {

		// 获取系统的连接服务
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network the code stays 0, and it also stays 0 for active networks that
		// are neither Wi-Fi nor mobile.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		int type = 0;

		if (info != null) {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = info.getExtraInfo();
				// Mobile codes come from the lowercased extra info, so "CMWAP" gives 3; an empty
				// value or any unlisted name, including "#777", gives 2.
				if (!TextUtils.isEmpty(extraInfo)) {
					extraInfo = extraInfo.toLowerCase();

					if (extraInfo.equals("cmwap")) {
						type = 3;
					} else if (extraInfo.equals("uniwap")) {
						type = 4;
					} else if (extraInfo.equals("ctwap")) {
						type = 6;
					} else if (extraInfo.equals("3gwap")) {
						type = 5;
					}else if (extraInfo.equals("#777")){
						type = 2;
					} else {
						type = 2;
					}
				} else {
					type = 2;
				}
			}
		}
		return type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int connectType = getNetworkType(context);
		// A null listener just drops the code, though the lookup still runs on each broadcast.
		if (listener != null) {
			listener.commuTypeChange(connectType);
		}
	}
}
