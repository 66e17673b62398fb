/*
 * Keeps a process-wide registry of live activities grouped by class name, filled by
 * BaseActivity.baseOnCreate and emptied by baseOnDestroy. recycle finishes the activities still
 * registered and tears down both the map and the singleton, so the next getInstance call starts a
 * new, empty registry. A reference obtained before that sees a null map, so its get returns null
 * and its put and remove do nothing.
 */
package com.obrilia.android.activity;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import unnamed.ActivityState;

public class BaseActivityManager {
	/**
	 * Keyed by Class.getName(); each list holds the live instances of that class in registration
	 * order.
	 */
	private HashMap<String, List<Activity>> activitys = new HashMap<String, List<Activity>>();

	private static BaseActivityManager baseActivityManager;

	private BaseActivityManager() {

	}

	public static BaseActivityManager getInstance() {
		if (baseActivityManager == null) {
			baseActivityManager = new BaseActivityManager();
		}
		return baseActivityManager;
	}

	/**
	 * 根据Activity名获取Activity
	 * 
	 * @param className
	 */
	public List<Activity> get(String className) {
		if (activitys != null) {
			return activitys.get(className);
		} else {
			return null;
		}
	}

	/**
	 * 存储既定类型的Activity
	 * 
	 * @param activity
	 */
	public void put(Activity activity) {
		String className = activity.getClass().getName();

		if (!TextUtils.isEmpty(className) && activitys != null) {
			List<Activity> activityList = activitys.get(className);
			if (activityList == null) {
				activityList = new ArrayList<Activity>();
				activitys.put(className, activityList);
			}

			// Removing before adding keeps one entry per instance and moves a re-registered one to
			// the end.
			activityList.remove(activity);
			activityList.add(activity);
		}
	}
	
	public void recycle() {

		if (activitys != null) {
			Set<Entry<String, List<Activity>>> entrySet = activitys.entrySet();
			Iterator<Entry<String, List<Activity>>> iter = entrySet.iterator();

			if (iter != null) {
				while (iter.hasNext()) {
					Entry<String, List<Activity>> entry = iter.next();
					if (entry != null) {
						List<Activity> value = entry.getValue();
						if (value != null) {
							Iterator<Activity> ite = value.iterator();
							if (ite != null) {
								while (ite.hasNext()) {
									Activity activity = ite.next();
									// Only activities for which ActivityState.isActivityDestroyed2
									// returns false are finished.
									if (!ActivityState.isActivityDestroyed2(activity)) {
										activity.finish();
									}
								}
							}
						}
					}
				}
			}

			activitys.clear();
			// The null map doubles as the recycled mark that get, put and remove check.
			activitys = null;
		}
		baseActivityManager = null;
	}
	
	/**
	 * 移除Activity
	 * 
	 * @param activity
	 */
	public void remove(Activity activity) {
		if (activity != null) {
			String className = activity.getClass().getName();
			if (activitys != null && activitys != null) {
				List<Activity> activityList = get(className);
				if (activityList != null) {
					activityList.remove(activity);
				}
			}
		}
	}

}
