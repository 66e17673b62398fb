/*
 * Splits one "||"-separated trace line into a TraceEntry. It returns null only for null or empty
 * input.
 */
package com.taobao.statistic.module.trace;

import org.garnevio.android.utils.StringUtils;

public class TraceParser {
	/**
	 * 把传进来的埋点字符串，解析成 TraceEntry
	 */
	public static TraceEntry parseTrace(String traceContent) {
		TraceEntry ti = null;

		if(!StringUtils.isEmpty(traceContent)) {
			// The limit of 8 keeps any later "||" inside the kvs piece. Pieces 0 and 1 are not
			// used, and any field missing from the end stays "-".
			String[] contents = traceContent.split("\\|\\|", 8);
			String page = "-";
			String eventID = "-";
			String arg1 = "-";
			String arg2 = "-";
			String arg3 = "-";
			String kvs = "-";

			if (contents.length > 2) {
				// The page is shortened here once, and each formatter applies getPageName to it
				// again.
				page = PageNameUtils.getPageName(contents[2]);
			}

			if (contents.length > 3) {
				eventID = contents[3];
			}

			if (contents.length > 4) {
				arg1 = contents[4];
			}

			if (contents.length > 5) {
				arg2 = contents[5];
			}

			if (contents.length > 6) {
				arg3 = contents[6];
			}

			if (contents.length > 7) {
				kvs = contents[7];
			}

			ti = new TraceEntry(page, eventID, arg1, arg2, arg3, kvs);
		}

		return ti;
	}
}
