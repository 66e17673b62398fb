/*
 * Formats share event 5001 and URL-decodes the shared content. Any other ID gives an empty string.
 */
package com.taobao.statistic.module.trace;

import java.net.URLDecoder;

class ShareEventFormatter {
	static String formatShareEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		switch (eventID) {
		case 5001:
			content = String.format("(SHARE_WEIBO){Page:%s,Type:%s,Content:%s",
					PageNameUtils.getPageName(page),
					arg1,
					URLDecoder.decode(arg2));
			break;
		}
		return content;
	}
}
