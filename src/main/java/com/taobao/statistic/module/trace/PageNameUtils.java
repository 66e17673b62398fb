/*
 * Pulls readable page and control names out of compound strings. Both methods map null or empty
 * input to "" and return input they cannot split unchanged.
 */
package com.taobao.statistic.module.trace;

import org.garnevio.android.utils.StringUtils;

public class PageNameUtils {
	/**
	 * 获取页面名称
	 */
	public static String getPageName(String mixedPageName) {
		// The part after the first "_" and before the next "-" is kept, so "Main_Home-3" gives
		// "Home" and "Main_Home" gives "Home"; with no "_", or with "_" at index 0, the input
		// comes back as it is.
		String strPageName = mixedPageName;
		if (!StringUtils.isEmpty(mixedPageName)) {
			int pos1 = mixedPageName.indexOf("_");

			if (pos1 > 0) {
				int pos2 = mixedPageName.indexOf("-", pos1);
				
				if (pos2 > 0) {
					strPageName = mixedPageName.substring(pos1 + 1, pos2);
				} else {
					strPageName = mixedPageName.substring(pos1 + 1);
				}
			}
		} else {
			strPageName = "";
		}
		return strPageName;
	}

	/**
	 * 获取控键名称
	 */
	public static String getControlName(String mixedControlName) {
		// The text after the last "-" is kept, so "list-item-Buy" gives "Buy"; with no "-", or
		// with only a leading "-", the input comes back as it is.
		String strControlName = mixedControlName;
		
		if (!StringUtils.isEmpty(mixedControlName)) {
			int pos1 = mixedControlName.lastIndexOf("-");
			
			if (pos1 > 0) {
				int pos2 = mixedControlName.indexOf("-", pos1 + 1);
				
				if (pos2 > 0) {
					strControlName = mixedControlName.substring(pos1 + 1, pos2);
				} else {
					strControlName = mixedControlName.substring(pos1 + 1);
				}
			}
		} else {
			strControlName = "";
		}
		return strControlName;
	}
}
