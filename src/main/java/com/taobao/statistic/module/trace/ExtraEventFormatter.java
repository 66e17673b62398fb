/*
 * Gives the EXTRA_EVENT trace text, with the page name from PageNameUtils followed by arg1 to
 * arg3, null shown as null.
 */
package com.taobao.statistic.module.trace;

class ExtraEventFormatter {
	/**
	 * Ids from 101000 up are extra events, each printed with its page and arguments.
	 */
	static String formatExtraEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		return String.format("(EXTRA_EVENT){Page:%s,arg1:%s,arg2:%s,arg3:%s",
				PageNameUtils.getPageName(page),
				arg1,
				arg2,
				arg3);
	}
}
