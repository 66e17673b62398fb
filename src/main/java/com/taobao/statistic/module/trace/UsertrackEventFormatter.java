/*
 * Formats the usertrack event IDs 6001, 6002, 6003, 6601 and 6602. Any other ID gives an empty
 * string.
 */
package com.taobao.statistic.module.trace;

public class UsertrackEventFormatter {
	static String formatUsertrackEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		
		switch(eventID) {
		case 6001:
			// IDs 6001 and 6002 use the same labels and field layout as general events 1 and 2.
			content = String.format("(ERROR_UNCAUGHTEXCEPTION){Page:%s,MD5:%s,Exception:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 6002:
			content = String.format("(ERROR_ONCAUGHTEXCEPTION){Page:%s,Md5:%s,Exception:%s,Count:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2,
					arg3);
			break;
		case 6003:
			// arg1 is printed as the Json value exactly as received.
			content = String.format("(USERTRACK_PERFORMANCE){Page:%s,Json:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 6601:
			content = String.format("(USERTRACK_SO_MANAGER){Page:%s,LoadSuccess:%s,LoadBySoManager:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 6602:
			content = String.format("(USERTRACK_SD_CARD_CHECK){Page:%s,IsExist:%s,Writeable:%s,Detail:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2,
					arg3);
			break;
		}
		
		return content;
	}
}
