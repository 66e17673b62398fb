/*
 * Formats page lifecycle events (2001 to 2004) and control interactions (2101 to 2103) as labelled
 * text. Any other ID gives an empty string, so TraceFormatter falls back to its NoMatch text.
 */
package com.taobao.statistic.module.trace;

class PageEventFormatter {
	static String formatPageEvent(int eventID, String page, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		String controlName;
		switch (eventID) {
		case 2001:
			content = String.format("(PAGE_ENTER){Page:%s,From:%s,By:%s",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 2002:
			content = String.format("(PAGE_LEAVE){Page:%s,Resident:%sms",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 2003:
			content = String.format("(PAGE_CREATE){Page:%s,CreateInterval:%sms,SwitchInterval:%sms",
					PageNameUtils.getPageName(page),
					arg1,
					arg2);
			break;
		case 2004:
			content = String.format("(PAGE_DESTORY){Page:%s,Resident:%sms",
					PageNameUtils.getPageName(page),
					arg1);
			break;
		case 2101:
			// For control events, arg1 holds the mixed control name, which getControlName cuts
			// down to the text after its last dash, so "btn-home-Search" becomes "Search".
			controlName = PageNameUtils.getControlName(arg1);
			content = String.format("(PAGE_CTL_CLICKED){Page:%s,ControlName:%s",
					PageNameUtils.getPageName(page),
					controlName);
			break;
		case 2102:
			controlName = PageNameUtils.getControlName(arg1);
			// The selected index comes from arg3, and arg2 is not printed for this event.
			content = String.format("(PAGE_CTL_ITEM_SELECTED){Page:%s,ControlName:%s,Index:%s",
					PageNameUtils.getPageName(page),
					controlName,
					arg3);
			break;
		case 2103:
			controlName = PageNameUtils.getControlName(arg1);
			content = String.format("(PAGE_CTL_LONG_CLICKED){Page:%s,ControlName:%s",
					PageNameUtils.getPageName(page),
					controlName);
			break;
		}
		return content;
	}
}
