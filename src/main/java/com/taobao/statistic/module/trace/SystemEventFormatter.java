/*
 * Formats system event IDs 1001 to 1010 (install, start and end, location, account, background
 * changes) as labelled text. Any other ID gives an empty string.
 */
package com.taobao.statistic.module.trace;

class SystemEventFormatter {
	static String formatSystemEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		switch (eventID) {
		case 1001:
			content = String.format("(SYS_INSTALLED){Page:%s", PageNameUtils.getPageName(page));
			break;
		case 1002:
			content = String.format("(SYS_FIRST_START){Page:%s", PageNameUtils.getPageName(page));
			break;
		case 1003:
			content = String.format("(SYS_START){Page:%s", PageNameUtils.getPageName(page));
			break;
		case 1004:
			content = String.format("(SYS_END){Page:%s", PageNameUtils.getPageName(page));
			break;
		case 1005:
			// Longitude is taken from arg1 and latitude from arg2.
			content = String.format("(SYS_LOCATION){Page:%s,longitude:%s,latitude:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 1006:
			content = String.format("(SYS_REGISTER){Page:%s,UserNick:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 1007:
			content = String.format("(SYS_LOGIN_IN){Page:%s,UserNick:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 1008:
			content = String.format("(SYS_LOGIN_OUT){Page:%s,,UserNick:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 1009:
			// Unlike the cases above, the two background events print page as passed, without
			// running it through getPageName.
			content = String.format("(SYS_FROM_BACKGROUND){Page:%s", page);
			break;
		case 1010:
			// Resident comes from arg1 and gets an "ms" suffix, so "1500" prints as "1500ms".
			content = String.format("(SYS_TO_BACKGROUND){Page:%s,Resident:%sms", page, arg1);
			break;
		}
		return content;
	}
}
