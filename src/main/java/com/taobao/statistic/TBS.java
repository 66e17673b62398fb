/*
 * Holds the SDK's public types; CrashHandler here only groups the crash listener interfaces.
 */
package com.taobao.statistic;

/**
 * The SDK's public names. CrashHandler holds the listener types the crash handler
 * (core.CrashHandler) calls.
 */
public class TBS {

    public static class CrashHandler {

        /**
         * Told of a crash before the app is ended.
         */
        public interface OnCrashCaughtListener {
            void OnCrashCaught(Thread t, Throwable ex);
        }

        /**
         * Told when a daemon thread ends with an uncaught exception, e.g. to start it again.
         */
        public interface OnDaemonThreadCrashCaughtListener {
            void OnDaemonThreadCrashCaught(Thread t);
        }
    }
}
