/*
 * Implemented by the listener that NetworkTimestamp calls from start().
 */
package com.taobao.statistic.module.timestamp;

/**
 * Told of the network time (ms) once it is known.
 */
public interface TimestampListener {
    void onTimestampArrive(long timestamp);
}
