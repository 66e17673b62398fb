/*
 * Writes debug lines into DEBUG_FILE through the runtime's shared Storage, whose appendLine adds
 * the line break and logs, rather than throws, a failed write.
 */
package com.taobao.statistic.core;

import java.nio.charset.StandardCharsets;

/**
 * The user-track file log, written while debug is on: the pages entered and the controls used,
 * one a line, in DEBUG_FILE of the app's files directory.
 */
public class DebugRecorder {
    public static final String DEBUG_FILE = "usertrack_debug.log";
    private SdkRuntime runtime = null;

    public DebugRecorder(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public void recordPage(String page) {
        // For example recordPage("Home") appends the line Page:Home.
        this.runtime.getStorage().appendLine(DEBUG_FILE, ("Page:" + page).getBytes(StandardCharsets.UTF_8));
    }

    public void recordControl(String control) {
        this.runtime.getStorage().appendLine(DEBUG_FILE, ("Control:" + control).getBytes(StandardCharsets.UTF_8));
    }
}
