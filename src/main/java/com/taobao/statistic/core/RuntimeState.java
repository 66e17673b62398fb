/*
 * Holds the process-wide flags and values that the statistics runtime's parts read and set: server
 * time offset, background and first-page state, the connection receiver, setup, dispatch and crash
 * flags, and fixed version strings. The running flag and the setupDone/firstRun pair are written
 * under runLock, and the dispatch flag under dispatchLock. The other fields are plain reads and
 * writes. Most members are simple accessors, so callers decide when each flag changes.
 */
package com.taobao.statistic.core;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public class RuntimeState {
    private SdkRuntime runtime = null;
    private String sdkVersion = "5.0.0";
    private String osName = "Android";
    private String protocolVersion = "1.2.3";
    private String appUuid = "";
    /**
     * Server time minus local time in milliseconds, set by setServerTime.
     */
    private long timeOffset = 0;
    private int uid = 0;
    /**
     * Once true, TraceRecorder stops dropping trace events.
     */
    private boolean timestampSynced = false;
    /**
     * Read by PageTracker to decide whether background and foreground calls close or open a
     * foreground period.
     */
    private boolean inBackground = false;
    private boolean isStarted = false;
    private boolean receiverRunning = false;
    private boolean dispatchStarted = false;
    private ConnectionChangeReceiver connectionReceiver = null;
    private boolean running = false;
    /**
     * Guards running, and the setupDone and firstRun writes in markSetupDone.
     */
    private Object runLock = new Object();
    private boolean setupDone = false;
    private boolean switched = false;
    /**
     * Guards dispatchStarted, which PageTracker.initialize sets.
     */
    private Object dispatchLock = new Object();
    private boolean firstPage = true;
    private String persistentConfigDir = "";
    private boolean switchedToBackground = false;
    private String resourceId = "";
    private boolean runConditionOk = true;
    private boolean crashed = false;
    /**
     * Last server timestamp passed to setServerTime; 0 until the first call.
     */
    private long timestamp = 0;
    /**
     * Cleared only by markSetupDone, so it stays true until setup finishes.
     */
    private boolean firstRun = true;

    public RuntimeState(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public long getTimeOffset() {
        return this.timeOffset;
    }

    public void setServerTime(long timestamp) {
        // For example, a server time of 1000500 with a local time of 1000000 stores an offset of
        // 500, which can be added to local time to estimate server time.
        this.timeOffset = timestamp - System.currentTimeMillis();
        this.timestamp = timestamp;
    }

    public String getAppUuid() {
        return this.appUuid;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public String getOsName() {
        return this.osName;
    }

    public String getProtocolVersion() {
        return this.protocolVersion;
    }

    public boolean isTimestampSynced() {
        return this.timestampSynced;
    }

    public void setTimestampSynced(boolean timestampStatus) {
        this.timestampSynced = timestampStatus;
    }

    public boolean isInBackground() {
        return this.inBackground;
    }

    public void setInBackground(boolean isRunningBackground) {
        this.inBackground = isRunningBackground;
    }

    public boolean isReceiverRunning() {
        return receiverRunning;
    }

    public void setReceiverRunning(boolean isConnectionReceiverRunning) {
        receiverRunning = isConnectionReceiverRunning;
    }

    public ConnectionChangeReceiver getConnectionReceiver() {
        return connectionReceiver;
    }

    public void setConnectionReceiver(ConnectionChangeReceiver mReceiver) {
        this.connectionReceiver = mReceiver;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isRunning() {
        synchronized (this.runLock) {
            return this.running;
        }
    }

    public void markRunning() {
        synchronized (this.runLock) {
            this.running = true;
        }
    }

    public void markStopped() {
        synchronized (this.runLock) {
            this.running = false;
        }
    }

    /**
     * Reads without runLock, although markSetupDone writes under it.
     */
    public boolean isSetupDone() {
        return this.setupDone;
    }

    public void markSetupDone() {
        // Both fields change together under the lock, so a reader holding runLock never sees setup
        // done while the first-run flag is still set.
        synchronized (this.runLock) {
            this.setupDone = true;
            this.firstRun = false;
        }
    }

    public boolean isSwitched() {
        return switched;
    }

    public void markSwitched() {
        switched = true;
    }

    public void unmarkSwitched() {
        switched = false;
    }

    public boolean isDispatchStarted() {
        synchronized (this.dispatchLock) {
            return dispatchStarted;
        }
    }

    public void markDispatchStarted() {
        synchronized (this.dispatchLock) {
            dispatchStarted = true;
        }
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean isFirstPageEnter) {
        firstPage = isFirstPageEnter;
    }

    public void setPersistentConfigDir(String privatePersistentConfigDir) {
        this.persistentConfigDir = privatePersistentConfigDir;
    }

    public String getPersistentConfigDir() {
        return persistentConfigDir;
    }

    public boolean isSwitchedToBackground() {
        return switchedToBackground;
    }

    public void setSwitchedToBackground(boolean isSwitchBackground) {
        switchedToBackground = isSwitchBackground;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceIdentifier) {
        resourceId = resourceIdentifier;
    }

    public boolean isRunConditionOk() {
        return runConditionOk;
    }

    public void setRunConditionOk(boolean checkRunConditionOK) {
        runConditionOk = checkRunConditionOK;
    }

    public boolean isCrashed() {
        return crashed;
    }

    public void setCrashed(boolean isCrashed) {
        this.crashed = isCrashed;
    }

    public long getServerTimestamp() {
        return this.timestamp;
    }

    public boolean isFirstRun() {
        return firstRun;
    }
}
