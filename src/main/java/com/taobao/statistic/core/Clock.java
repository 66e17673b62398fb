/*
 * Gives the SDK's time as device time plus the runtime offset, as millis or formatted.
 */
package com.taobao.statistic.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trace time: the device clock moved by the offset to the network time (RuntimeState).
 */
public class Clock {
    private SdkRuntime runtime = null;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public Clock(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public long getTimeMillis() {
        // A device time of 1000 ms with an offset of -200 gives 800.
        return System.currentTimeMillis() + this.runtime.getRuntimeState().getTimeOffset();
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe.
     */
    public synchronized String getTimeString() {
        return this.format.format(new Date(getTimeMillis()));
    }
}
