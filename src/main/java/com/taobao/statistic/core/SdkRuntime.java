/*
 * Builds every SDK component for one Context and wires them together: each takes this runtime and
 * reaches the others through its getters. start() installs crash handling, registers the
 * connectivity receiver, asks for the time sync and initializes page tracking; stop() undoes it in
 * turn. The runtime state records whether the receiver is registered, which lets stop() unregister
 * it only when start() registered it.
 */
package com.taobao.statistic.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;
import org.garnevio.android.library.dispatch.ObjectDispatcher;

/**
 * Holds the SDK's parts for one app context; start() sets them going, stop() ends them.
 */
public class SdkRuntime {
    private Context context = null;
    private RuntimeState runtimeState = null;
    private TrackConfig config = null;
    private Storage storage = null;
    /**
     * Queue of built traces; Storage is its callback, so every dispatched trace ends in
     * Storage.onDispatch and the trace file.
     */
    private ObjectDispatcher<byte[]> traceQueue = null;
    private PageTracker pageTracker = null;
    private UserTrackApi userTrackApi = null;
    private TraceRecorder traceRecorder = null;
    private TraceBuilder traceBuilder = null;
    private Uploader uploader = null;
    private Clock clock = null;
    private DeviceInfo deviceInfo = null;
    private SystemEventListener systemEventListener = null;
    private NetworkTimestamp networkTimestamp = null;
    private EventDispatcher eventDispatcher = null;
    private DebugRecorder debugRecorder = null;
    private CrashHandler crashHandler = null;

    public SdkRuntime(Context context) {
        this.context = context;
        this.runtimeState = new RuntimeState(this);
        this.config = new TrackConfig(this);
        this.storage = new Storage(context);
        // Storage must exist before the queue, which takes it as its callback.
        this.traceQueue = new ObjectDispatcher<byte[]>(this.storage, true);
        this.pageTracker = new PageTracker(this);
        this.userTrackApi = new UserTrackApi(this);
        this.traceRecorder = new TraceRecorder(this);
        this.traceBuilder = new TraceBuilder(this);
        this.uploader = new Uploader(this);
        this.clock = new Clock(this);
        this.deviceInfo = new DeviceInfo(context);
        this.systemEventListener = new SystemEventListener(this);
        // The system event listener is built first because it is the time listener, so each
        // network time reaches it.
        this.networkTimestamp = new NetworkTimestamp(this.systemEventListener);
        this.eventDispatcher = new EventDispatcher(this);
        this.debugRecorder = new DebugRecorder(this);
        this.crashHandler = new CrashHandler(this);
    }

    /**
     * Takes the crashes, follows the connection, takes the network time (traces are dropped
     * until then) and opens the session.
     */
    public void start() {
        // The crash handler goes in first; crashes of the two named daemon threads are then
        // reported to the system event listener.
        this.crashHandler.install();
        this.crashHandler.setOnDaemonCrashCaughtListener("ObjectDispatchThread", this.systemEventListener);
        this.crashHandler.setOnDaemonCrashCaughtListener("NetworkTimestampThread", this.systemEventListener);
        // The receiver tells the system event listener of each connection change; init with the
        // context comes before registering it for CONNECTIVITY_ACTION.
        ConnectionChangeReceiver receiver = new ConnectionChangeReceiver().addListener(this.systemEventListener);
        receiver.init(this.context);
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Keeping the receiver and the flag in the runtime state is what stop() relies on to
        // unregister it.
        this.runtimeState.setConnectionReceiver(receiver);
        this.runtimeState.setReceiverRunning(true);
        // The time sync is asked for before page tracking starts and before the state is marked
        // running.
        this.systemEventListener.triggerSync();
        this.pageTracker.initialize();
        this.runtimeState.markRunning();
    }

    /**
     * Saves the trace index, writes out the queued traces and lets go of the system.
     */
    public void stop() {
        // The state goes to stopped before the recorder and the queue are torn down.
        this.runtimeState.markStopped();
        this.traceRecorder.destroy();
        // Unregistering a receiver that is not registered throws on Android, so the flag covers a
        // stop without start or a second stop.
        if (this.runtimeState.isReceiverRunning()) {
            this.context.unregisterReceiver(this.runtimeState.getConnectionReceiver());
            this.runtimeState.setReceiverRunning(false);
            this.runtimeState.setConnectionReceiver(null);
        }
        // The queue shuts down after the recorder is destroyed, and the crash handler is turned
        // off last.
        this.traceQueue.shutdown();
        this.crashHandler.turnOff();
    }

    public Context getContext() {
        return this.context;
    }

    public RuntimeState getRuntimeState() {
        return this.runtimeState;
    }

    public TrackConfig getConfig() {
        return this.config;
    }

    public Storage getStorage() {
        return this.storage;
    }

    public ObjectDispatcher<byte[]> getTraceQueue() {
        return this.traceQueue;
    }

    public PageTracker getPageTracker() {
        return this.pageTracker;
    }

    public UserTrackApi getUserTrackApi() {
        return this.userTrackApi;
    }

    public TraceRecorder getTraceRecorder() {
        return this.traceRecorder;
    }

    public TraceBuilder getTraceBuilder() {
        return this.traceBuilder;
    }

    public Uploader getUploader() {
        return this.uploader;
    }

    public Clock getClock() {
        return this.clock;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public NetworkTimestamp getNetworkTimestamp() {
        return this.networkTimestamp;
    }

    public EventDispatcher getEventDispatcher() {
        return this.eventDispatcher;
    }

    public DebugRecorder getDebugRecorder() {
        return this.debugRecorder;
    }

    public CrashHandler getCrashHandler() {
        return this.crashHandler;
    }
}
