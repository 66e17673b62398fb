/*
 * Turns one raw trace line into readable text. TraceParser splits the line into a TraceEntry, and
 * formatEvent picks a formatter by the event ID's thousands range. If no formatter matches, a
 * NoMatch record is built instead, and the result is wrapped with the numeric ID and the kvs
 * field.
 */
package com.taobao.statistic.module.trace;

import org.garnevio.android.utils.StringUtils;

public class TraceFormatter {
	/**
	 * 把埋点内容格式化后，输出成可读内容
	 */
	public static String formatTrace(String traceContent) {
		TraceEntry ti = TraceParser.parseTrace(traceContent);
		// A null input or an empty line gives no entry, so the result is "". The event ID goes
		// back to text here and is parsed again below; it cannot fail, since getEventId already
		// returned an int.
		return ti != null ? formatEvent(ti.getPage(), ti.getEventId() + "", ti.getFirstArg(), ti.getSecondArg(), ti.getThirdArg(), ti.getKvs()) : "";
	}

	private static String formatEvent(String page, String eventID, String arg1, String arg2, String arg3, String kvs) {
		String content = "";
		int i_eventID = Integer.parseInt(eventID);
		// Integer division picks the range: 4005/1000 = 4, so network. IDs 7000 to 19999 match no
		// range and end as NoMatch.
		int i_divEventID = i_eventID / 1000;

		// 按事件ID的千位区间选择格式化器
		switch (i_divEventID) {
		case 0:
			content = GeneralEventFormatter.formatGeneralEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 1:
			content = SystemEventFormatter.formatSystemEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 2:
			content = PageEventFormatter.formatPageEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 3:
			content = ApplicationEventFormatter.formatApplicationEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 4:
			content = NetworkEventFormatter.formatNetworkEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 5:
			content = ShareEventFormatter.formatShareEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		case 6:
			content = UsertrackEventFormatter.formatUsertrackEvent(i_eventID, page, arg1, arg2, arg3, kvs);
			break;
		}

			// A quotient of 20 to 100 means IDs 20000 to 100999 and goes to custom events; 101000
			// and above goes to extra events.
			if (i_divEventID >= 20 && i_divEventID <= 100) {
			content = CustomEventFormatter.formatCustomEvent(i_eventID, page, arg1, arg2, arg3, kvs);
		} else if (i_divEventID > 100) {
			content = ExtraEventFormatter.formatExtraEvent(i_eventID, page, arg1, arg2, arg3, kvs);
		}

		// This fallback always leaves content non-empty, so the substring(1) below has a leading
		// "(" to drop.
		if(StringUtils.isEmpty(content)) {
			content = String.format("(NoMatch){Page:%s,arg1:%s,arg2:%s,arg3:%s", 
					PageNameUtils.getPageName(page),
					arg1, 
					arg2,
					arg3);
		}
		// For example, "(PAGE_LEAVE){Page:Home,Resident:30ms" with kvs "-" becomes
		// "(2002:PAGE_LEAVE){Page:Home,Resident:30ms,Kvs:-}".
		return String.format("(%s:%s,Kvs:%s}", i_eventID, content.substring(1),kvs);
	}
}
