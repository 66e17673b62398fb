/*
 * Builds the trace text of an application event from the page name, resolved by PageNameUtils, and
 * the three arguments; a null argument prints as null.
 */
package com.taobao.statistic.module.trace;

class ApplicationEventFormatter {
	/**
	 * Ids 3000-3999 are application events, each printed with its page and arguments.
	 */
	static String formatApplicationEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		return String.format("(APPLICATION_EVENT){Page:%s,arg1:%s,arg2:%s,arg3:%s",
				PageNameUtils.getPageName(page),
				arg1,
				arg2,
				arg3);
	}
}
