/*
 * Holds the app key, secret, channel, event filter and debug and log-format flags for the
 * statistics runtime. The constructor resets the Logger's static debug and test flags. It turns
 * test mode on, for both this object and the Logger, when the app's package name equals the test
 * package name. Test mode then forces isDebug true.
 */
package com.taobao.statistic.core;

import java.util.List;

import com.taobao.statistic.StatisticDefaults;

import org.garnevio.android.utils.StringUtils;

public class TrackConfig {
    private SdkRuntime runtime = null;
    private boolean debugMode = false;
    /**
     * The shared defaults list itself, returned by getEventFilter without a copy.
     */
    private final List<Integer> eventFilter = StatisticDefaults.EVENT_FILTER;
    private boolean settingsLoaded = false;
    /**
     * Starts true and can only be turned off. TraceRecorder uses it to choose formatted or raw log
     * output.
     */
    private boolean logFriendly = true;
    private boolean testMode = false;
    private String appKey = "-";
    private String appSecret = "-";
    private String channel = "-";

    public TrackConfig(SdkRuntime runtime) {
        this.runtime = runtime;
        // Every new instance resets these static Logger flags, which overrides the settings of any
        // earlier instance.
        Logger.debugConfigured = false;
        Logger.testMode = false;
        String pkgName = runtime.getContext().getPackageName();
        if(!StringUtils.isEmpty(pkgName) && pkgName.equals("com.taobao.statistic.test")) {
            Logger.testMode = true;
            this.testMode = true;
        }
    }

    /**
     * Debug output stays on in test mode even after setDebug(false).
     */
    public boolean isDebug() {
        return this.debugMode || this.testMode;
    }

    public boolean isLogFriendly() {
        return this.logFriendly;
    }

    public void turnOffLogFriendly() {
        this.logFriendly = false;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public void setDebug(boolean isDebug) {
        this.debugMode = isDebug;
        // Marks debug as explicitly configured whatever value is passed, so setDebug(false) still
        // sets it.
        Logger.debugConfigured = true;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String ch) {
        this.channel = ch;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void setAppKey(String key) {
        this.appKey = key;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public void setAppSecret(String secret) {
        this.appSecret = secret;
    }

    public List<Integer> getEventFilter() {
        return this.eventFilter;
    }

    public boolean isTestMode() {
        return this.testMode;
    }
}
