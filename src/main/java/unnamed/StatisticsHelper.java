package unnamed;

import android.content.Context;

/**
 * The app's façade over the user-track SDK (com.taobao.statistic). Only the page hooks
 * BaseActivity calls are here so far; the statistics issue fills them in and adds the rest.
 */
public class StatisticsHelper {

	public static void init(Context context) {
	}

	public static void uninit() {
	}

	public static void trackPage(String pageId) {
	}

	public static void enterPage(String pageId) {
	}

	public static void leavePage(String pageId) {
	}

	public static void destroyPage(String pageId) {
	}
}
