/*
 * Gates every SDK message through print, which drops it unless debugConfigured or testMode is set
 * and otherwise writes it under the tag TBS.
 */
package com.taobao.statistic.core;

import android.util.Log;

/**
 * The SDK's log. It prints only once the app has configured debug (TrackConfig.setDebugMode) or
 * in test mode.
 */
public class Logger {
    public static boolean debugConfigured = false;
    public static boolean testMode = false;

    private static void print(int priority, int level, String tag, String msg) {
        if (debugConfigured || testMode) {
            // Level and tag go into the text, e.g. error(1, "Storage", "x") prints [1] Storage: x
            // at ERROR priority.
            Log.println(priority, "TBS", "[" + level + "] " + tag + ": " + msg);
        }
    }

    public static void log(int level, String tag, String msg) {
        print(Log.DEBUG, level, tag, msg);
    }

    public static void error(int level, String tag, String msg) {
        print(Log.ERROR, level, tag, msg);
    }

    public static void logValue(int level, String tag, long value) {
        print(Log.DEBUG, level, tag, String.valueOf(value));
    }
}
