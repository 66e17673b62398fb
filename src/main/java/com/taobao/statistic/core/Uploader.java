/*
 * Keeps no upload state: each request becomes a level 1 log line ending with the runtime's running
 * state.
 */
package com.taobao.statistic.core;

/**
 * Would send the stored traces. The SDK names no upload address, so nothing is sent: the traces
 * stay in Storage, and the upload requests are only logged.
 */
public class Uploader {
    private SdkRuntime runtime = null;

    public Uploader(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    private String state() {
        return (this.runtime.getRuntimeState().isRunning() ? "reporting on" : "reporting off")
                + ", no upload address: traces stay in storage";
    }

    public void setUploadLevel(int level) {
        // setUploadLevel(2) while running logs Level 2, reporting on, no upload address: traces
        // stay in storage.
        Logger.log(1, "Upload", "Level " + level + ", " + state());
    }

    public void markBackground(String page) {
        Logger.log(1, "Upload", "Background at " + page + ", " + state());
    }
}
