/*
 * Wraps one shared SdkRuntime behind static methods guarded by the class lock; every call that
 * needs the runtime does nothing while none exists, so calls before init or after the last uninit
 * are ignored. The storage reads and writes go through the SDK's preference storage directly and
 * work with or without a runtime.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.taobao.statistic.core.PreferenceEditor;
import com.taobao.statistic.core.SdkRuntime;
import com.taobao.statistic.core.Storage;

/**
 * The app's façade over the user-track SDK (com.taobao.statistic). init and uninit come from
 * every activity (and init from the application): the SDK starts on the first init and stops
 * when each init has had its uninit. A page id is the activity's class name; the page is named
 * by the class's simple name.
 */
public class StatisticsHelper {
	/**
	 * The running SDK, or null before the first init and after the matching last uninit.
	 */
	private static SdkRuntime runtime = null;
	/**
	 * Number of init calls not yet matched by uninit; two activities that init give 2, and the SDK
	 * stops only when the second uninit brings it to 0.
	 */
	private static int initCount = 0;
	/**
	 * Only read and written through the two methods below; it does not touch the SDK runtime.
	 */
	private static boolean enabled = false;

	/**
	 * A new application context starts a new SDK; the one of the old application, which is gone,
	 * is only let go of.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		// Comparing application contexts detects a new application instance; the count restarts at
		// 0 because the old inits can no longer be matched.
		if (runtime != null && runtime.getContext() != appContext) {
			// The old runtime's crash handler is turned off so it does not stay installed next to
			// the new runtime's.
			runtime.getCrashHandler().turnOff();
			runtime = null;
			initCount = 0;
		}
		if (runtime == null) {
			runtime = new SdkRuntime(appContext);
			runtime.start();
		}
		initCount++;
	}

	public static synchronized void uninit() {
		// An extra uninit at 0 is ignored instead of driving the count negative.
		if (initCount > 0) {
			initCount--;
			if (initCount == 0) {
				runtime.stop();
				runtime = null;
			}
		}
	}

	/**
	 * Whether the app's own tracking requests (HupanUserLogTrack) are sent.
	 */
	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Turns the SDK's reporting on or off.
	 */
	public static synchronized void setRunning(boolean running) {
		if (runtime != null) {
			if (running) {
				runtime.getRuntimeState().markRunning();
			} else {
				runtime.getRuntimeState().markStopped();
			}
		}
	}

	/**
	 * After a crash the activity is started again in 3 s, at most 3 times.
	 */
	public static synchronized void enableCrashRestart(Activity activity) {
		if (runtime != null) {
			runtime.getUserTrackApi().restartOnCrash(activity, 3000, 3);
		}
	}

	public static synchronized void onButtonClicked(String label, Context context) {
		if (runtime != null) {
			runtime.getUserTrackApi().onControlClick("Button", label, true);
		}
	}

	/**
	 * isDebug turns on the SDK's debug log and its file log; isOpenSyncReport its reporting.
	 */
	public static synchronized void setLocalRecord(boolean isDebug, boolean isOpenSyncReport, Context context) {
		if (runtime != null) {
			runtime.getConfig().setDebug(isDebug);
			// Calls setRunning while holding the same class lock, which Java allows because the
			// lock is reentrant.
			setRunning(isOpenSyncReport);
		}
	}

	public static synchronized void updateAccount(String userId, Context context) {
		if (runtime != null) {
			runtime.getUserTrackApi().updateUserAccount(userId);
		}
	}

	public static synchronized void userRegister(String value, Context context) {
		if (runtime != null) {
			runtime.getUserTrackApi().userRegister(value);
		}
	}

	/**
	 * A value of the SDK's storage; 0 when none is stored.
	 */
	public static long readLong(String key, Context context) {
		// A new Storage on the application context is made per call, so no runtime is needed.
		return new Storage(context.getApplicationContext()).getEditor().getLong(key);
	}

	public static void saveLong(String key, Context context, long value) {
		PreferenceEditor editor = new Storage(context.getApplicationContext()).getEditor();
		editor.putLong(key, value);
		editor.commit();
	}

	public static synchronized void trackPage(String pageId) {
		if (runtime != null) {
			// The page name is the part after the last '.', e.g. "a.b.MainActivity" gives
			// "MainActivity"; an id without a dot is used whole, since lastIndexOf gives -1.
			runtime.getUserTrackApi().createPage(pageId, pageId.substring(pageId.lastIndexOf('.') + 1));
		}
	}

	public static synchronized void enterPage(String pageId) {
		if (runtime != null) {
			runtime.getUserTrackApi().enterPage(pageId);
		}
	}

	public static synchronized void leavePage(String pageId) {
		if (runtime != null) {
			runtime.getUserTrackApi().leavePage(pageId);
		}
	}

	public static synchronized void destroyPage(String pageId) {
		if (runtime != null) {
			runtime.getUserTrackApi().destroyPage(pageId);
		}
	}
}
