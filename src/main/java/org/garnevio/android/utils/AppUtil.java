/*
 * Asks the activity manager for the single most recent running task and returns its top activity.
 */
package org.garnevio.android.utils;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * 应用工具
 * 
 */
public class AppUtil {

	/**
	 * 最前面任务的顶层Activity，取不到时为null
	 */
	public static ComponentName getTopComponent(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Any exception, such as a missing service or refused access, ends in the null return
			// below.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if ( tasks != null && !tasks.isEmpty() ) {
				return tasks.get(0).topActivity;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
