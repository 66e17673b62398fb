/*
 * Both queries read the active network from ConnectivityManager; no service or no active network
 * yields false or null.
 */
package org.garnevio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 * 
 */
public class NetworkUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An active network that is still connecting counts as unavailable here, though
		// getConnectionInfo still reports it.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接: [0] 网络类型 ("Wi-Fi" 或系统的类型名), [1] 子类型名; 无连接时为null
	 */
	public static String[] getConnectionInfo(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if ( info == null ) {
			return null;
		}
		// Wi-Fi is renamed and other types keep the system name, e.g. a mobile LTE link gives
		// MOBILE and LTE; a null subtype becomes "".
		String type = info.getType() == ConnectivityManager.TYPE_WIFI ? "Wi-Fi" : String.valueOf(info.getTypeName());
		String subType = info.getSubtypeName() == null ? "" : info.getSubtypeName();
		return new String[] {type, subType};
	}
}
