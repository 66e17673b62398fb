/*
 * Formats network event IDs 4002 to 4008 as labelled text. Each result starts with "(" and has no
 * closing brace. Any other ID gives an empty string.
 */
package com.taobao.statistic.module.trace;

import java.net.URLDecoder;

class NetworkEventFormatter {
	static String formatNetworkEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		switch (eventID) {
		case 4002:
			content = String.format("(NETWORK_PUSH_ARRIVE){Page:%s,Category:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 4003:
			content = String.format("(NETWORK_PUSH_DISPLAY){Page:%s,Category:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 4004:
			content = String.format("(NETWORK_PUSH_VIEW){Page:%s,Category:%s",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 4005:
			content = String.format("(NETWORK_SEARCH){Page:%s,Category:%s,Keyword:%s",
					PageNameUtils.getPageName(page),
					arg1,
					URLDecoder.decode(arg2));
			break;
		case 4006:
			content = String.format("(NETWORK_WEBPAGE){Page:%s,Url:%s,Ref:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 4007:
			// The three traffic figures get a "B" suffix and are not converted, so "1024" prints
			// as "1024B".
			content = String.format("(NETWORK_TRAFFIC){Page:%s,Total:%sB,Mobile:%sB,Wifi:%sB",
					PageNameUtils.getPageName(page),
					arg1,
					arg2,
					arg3);
			break;
		case 4008:
			// TimeConsume reads arg3 and gets an "ms" suffix; Size reads arg2 and gets a "B"
			// suffix.
			content = String.format("(NETWORK_DOWNLOAD){Page:%s,ItemId:%s,Size:%sB,TimeConsume:%sms",
					PageNameUtils.getPageName(page),
					arg1,
					arg2,
					arg3);
			break;
		}
		return content;
	}
}
