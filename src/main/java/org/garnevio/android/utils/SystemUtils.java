/*
 * Returns the API level of the running device from Build.VERSION.SDK_INT.
 */
package org.garnevio.android.utils;

import android.os.Build;

/**
 * 系统信息
 * 
 */
public class SystemUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
