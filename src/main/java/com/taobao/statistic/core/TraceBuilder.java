/*
 * Holds the session and network fields that prefix every trace and assembles the record bytes in
 * build. refresh pulls session id and nick from the page tracker, onConnectionChange sets the
 * network fields, and sync and onTimestamp bring the network time into the runtime state.
 */
package com.taobao.statistic.core;

import java.nio.charset.StandardCharsets;

/**
 * Turns a trace line into the stored record: session id, user nick, network type and subtype,
 * then the line, joined by "||". Also takes the network time for the clock.
 */
public class TraceBuilder {
    private SdkRuntime runtime = null;
    /**
     * All four fields read "-" until refresh or onConnectionChange fills them.
     */
    private String sessionId = "-";
    private String userNick = "-";
    private String networkType = "-";
    private String subNetwork = "-";

    public TraceBuilder(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Null for an event id of the config's event filter: it is not recorded.
     */
    public byte[] build(int eventId, String line) {
        if (this.runtime.getConfig().getEventFilter().contains(eventId)) {
            return null;
        }
        // With session s1, nick "-", Wi-Fi with no subtype and line x, the record is
        // s1||-||Wi-Fi||-||x.
        String record = this.sessionId + "||" + this.userNick + "||" + this.networkType + "||"
                + this.subNetwork + "||" + line;
        return record.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Takes the session id and user nick again from the page tracker.
     */
    public void refresh() {
        this.sessionId = this.runtime.getPageTracker().getSessionId();
        this.userNick = this.runtime.getPageTracker().getUserNick();
    }

    public void onConnectionChange(String type, String subType) {
        // Null and empty both become "-", so no network part of the prefix is ever empty.
        this.networkType = type == null || type.length() == 0 ? "-" : type;
        this.subNetwork = subType == null || subType.length() == 0 ? "-" : subType;
    }

    /**
     * The network time is known: the clock follows it and traces are recorded from now on.
     */
    public void onTimestamp(long timestamp) {
        this.runtime.getRuntimeState().setServerTime(timestamp);
        this.runtime.getRuntimeState().setTimestampSynced(true);
    }

    /**
     * Asks for the network time.
     */
    public void sync() {
        // start() runs the listener before it returns, so a sync here delivers the time at once;
        // the check skips it while a start is under way.
        if (!this.runtime.getNetworkTimestamp().isRunning()) {
            this.runtime.getNetworkTimestamp().start();
        }
    }
}
