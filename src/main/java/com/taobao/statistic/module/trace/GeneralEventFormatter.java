/*
 * Formats general events 1 and 2 as readable text and returns an empty string for any other ID,
 * which makes the caller use its fallback.
 */
package com.taobao.statistic.module.trace;

class GeneralEventFormatter {
	static String formatGeneralEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		switch (eventID) {
		case 1:
			// Each template opens with "(" and leaves its brace unclosed, because TraceFormatter
			// strips the first character and adds the closing brace.
			content = String.format("(ERROR_UNCAUGHTEXCEPTION){Page:%s,MD5:%s,Exception:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 2:
			content = String.format("(ERROR_ONCAUGHTEXCEPTION){Page:%s,Md5:%s,Exception:%s,Count:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2,
					arg3);
			break;
		}
		return content;
	}
}
