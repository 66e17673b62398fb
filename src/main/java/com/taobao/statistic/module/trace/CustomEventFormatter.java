/*
 * Same layout as the application-event text with the CUSTOM_EVENT tag: the page goes through
 * PageNameUtils and null arguments print as null.
 */
package com.taobao.statistic.module.trace;

class CustomEventFormatter {
	/**
	 * Ids 20000-100999 are the app's own events, each printed with its page and arguments.
	 */
	static String formatCustomEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		return String.format("(CUSTOM_EVENT){Page:%s,arg1:%s,arg2:%s,arg3:%s",
				PageNameUtils.getPageName(page),
				arg1,
				arg2,
				arg3);
	}
}
