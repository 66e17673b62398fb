/*
 * Delivers the device clock to the listener synchronously inside start(), with running true only
 * for the length of that call.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.module.timestamp.TimestampListener;

/**
 * The network time. The SDK names no time server, so the device clock stands for it: start()
 * hands it to the listener at once.
 */
public class NetworkTimestamp {
    private TimestampListener listener = null;
    private boolean running = false;

    public NetworkTimestamp(TimestampListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    public void start() {
        synchronized (this) {
            this.running = true;
        }
        // The listener runs outside the lock, so isRunning from another thread sees true
        // meanwhile; finally clears the flag even if the listener throws.
        try {
            this.listener.onTimestampArrive(System.currentTimeMillis());
        } finally {
            synchronized (this) {
                this.running = false;
            }
        }
    }
}
