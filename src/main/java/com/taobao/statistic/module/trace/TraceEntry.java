/*
 * Holds one parsed trace record as strings. The event ID is turned into a number only when
 * getEventId is read.
 */
package com.taobao.statistic.module.trace;

import org.garnevio.android.utils.StringUtils;

public class TraceEntry {
	/**
	 * These "" defaults never survive construction, because the constructor assigns every field,
	 * null included.
	 */
	String page = "";
	String eventId = "";
	String firstArg = "";
	String secondArg = "";
	String thirdArg = "";
	String kvs = "";

	public TraceEntry(String page, String eventID, String arg1, String arg2, String arg3, String kvs) {
		this.page = page;
		// The ID is kept as text, so invalid input fails only later, inside getEventId, and not
		// here.
		this.eventId = eventID;
		this.firstArg = arg1;
		this.secondArg = arg2;
		this.thirdArg = arg3;
		this.kvs = kvs;
	}

	public String getPage() {
		return page;
	}

	public int getEventId() {
		// An empty or non-numeric ID, including the parser's "-" default, reads as 0, which no
		// formatter matches.
		try {
			return StringUtils.isEmpty(eventId) ? 0 : Integer.parseInt(eventId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getFirstArg() {
		return firstArg;
	}

	public String getSecondArg() {
		return secondArg;
	}

	public String getThirdArg() {
		return thirdArg;
	}

	public String getKvs() {
		return kvs;
	}
}
