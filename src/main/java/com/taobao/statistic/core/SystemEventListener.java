/*
 * Receives connection changes, server timestamps and daemon-thread crash reports, and forwards
 * each to the matching runtime part. Connection and timestamp events go to the trace builder, and
 * are skipped when the runtime or its trace builder is absent. A crashed thread is restarted by
 * its exact name, and other names are ignored.
 */
package com.taobao.statistic.core;

import android.content.Context;

import com.taobao.statistic.TBS;
import com.taobao.statistic.module.timestamp.TimestampListener;

import org.garnevio.android.library.connection.OnConnectionChangeListener;
import org.garnevio.android.utils.StringUtils;

public class SystemEventListener implements TBS.CrashHandler.OnDaemonThreadCrashCaughtListener,
        TimestampListener, OnConnectionChangeListener {
    private SdkRuntime runtime = null;

    public SystemEventListener(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onConnectionChange(Context context, String type, String subType) {
        if(this.runtime == null || this.runtime.getTraceBuilder() == null) {
            return;
        }
        this.runtime.getTraceBuilder().onConnectionChange(type, subType);
    }

    @Override
    public void onTimestampArrive(long timestamp) {
        Logger.logValue(2, "OnTimestampArrive Notify", timestamp);
        // Non-positive timestamps are dropped after logging, so the trace builder only sees
        // positive server times.
        if(timestamp <= 0 || this.runtime == null || this.runtime.getTraceBuilder() == null) {
            return;
        }
        this.runtime.getTraceBuilder().onTimestamp(timestamp);
    }

    /**
     * Asks the trace builder to sync, and does nothing when the runtime or its builder is absent.
     */
    public void triggerSync() {
        if(this.runtime == null || this.runtime.getTraceBuilder() == null) {
            return;
        }
        this.runtime.getTraceBuilder().sync();
    }

    @Override
    public void OnDaemonThreadCrashCaught(Thread t) {
        if(t == null) {
            return;
        }
        String name = t.getName();
        if(StringUtils.isEmpty(name)) {
            return;
        }
        // Names must match exactly. The timestamp thread is started again only when it is not
        // already running, which avoids a second instance.
        if(name.equals("ObjectDispatchThread")) {
            this.runtime.getEventDispatcher().restartDispatchThread();
        } else if(name.equals("NetworkTimestampThread") && !this.runtime.getNetworkTimestamp().isRunning()) {
            this.runtime.getNetworkTimestamp().start();
        }
    }
}
