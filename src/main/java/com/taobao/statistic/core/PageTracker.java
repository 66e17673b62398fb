/*
 * Tracks page navigation, user identity, session timing and key-value data for the statistics
 * runtime that owns it. Pages are registered or entered by key, which updates the current and
 * previous page names, a key-to-name map and per-key enter timestamps, while leave and destroy
 * calls only set bits in pageFlags and the exit flag. Session time is built from onAppBackground
 * and onAppForeground, which read the runtime state's background flag. Each of those two methods
 * must run before that flag changes for the elapsed time to count. initialize runs its steps once
 * per instance and creates the session id.
 */
package com.taobao.statistic.core;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.garnevio.android.utils.HashUtils;
import org.garnevio.android.utils.StringUtils;

public class PageTracker {
    private SdkRuntime runtime = null;
    private String sessionId = "";
    private boolean initialized = false;
    private boolean pageExited = false;
    private boolean hasNavigated = false;
    private boolean hasControl = false;
    /**
     * Foreground milliseconds from earlier foreground periods; the current period is added on the
     * fly by getSessionDuration.
     */
    private long foregroundDuration = 0;
    private long foregroundStart = System.currentTimeMillis();
    private long lastActiveTime = System.currentTimeMillis();
    private String userNick = "-";
    private String userNickTag = "-";
    private String previousControlName = "-";
    private String currentControlName = "-";
    private String currentPage = "-";
    private String currentPageKey = "";
    private String previousPage = "-";
    private String previousPageKey = "";
    /**
     * Set only by registerPage, so it can differ from currentPageKey after onPageEnter switches
     * pages.
     */
    private String lastPageKey = "";
    /**
     * Bit set for the current page; registerPage resets it to exactly 1, dropping any bits set
     * before.
     */
    private int pageFlags = 0;

    /**
     * Global key to string value store shared by all pages; read back by getKeepValues.
     */
    private Hashtable<String, String> keyValues = new Hashtable<>();
    /**
     * Per page name, the ordered key names whose values should be kept for that page.
     */
    private Hashtable<String, ArrayList<String>> pageKeyNames = new Hashtable<>();
    private Hashtable<String, String> pageMap = new Hashtable<>();
    /**
     * Keyed by page key; an entry exists only after onPageEnter has run for that key.
     */
    private Hashtable<String, PageTimestamps> pageTimestamps = new Hashtable<>();

    public PageTracker(SdkRuntime runtime) {
        this.runtime = runtime;
        long timestamp = System.currentTimeMillis();
        this.foregroundStart = timestamp;
        this.lastActiveTime = timestamp;
    }

    public String getUserNick() {
        return this.userNick;
    }

    public String getUserNickTag() {
        return this.userNickTag;
    }

    public void keepKvs(String pageName, String... keyNames) {
        if(StringUtils.isEmpty(pageName) || this.pageKeyNames == null || keyNames == null || keyNames.length <= 0) {
            return;
        }
        // The first call copies the names as given, so a name repeated in one call is stored
        // twice; later calls add only names not yet in the list.
        ArrayList<String> keys = this.pageKeyNames.get(pageName);
        if(keys == null) {
            keys = new ArrayList<>();
            for(String name : keyNames) {
                keys.add(name);
            }
            this.pageKeyNames.put(pageName, keys);
        } else {
            for(String name : keyNames) {
                if(!keys.contains(name)) {
                    keys.add(name);
                }
            }
        }
    }

    public void unKeepKvs(String pageName, String... keyNames) {
        if(StringUtils.isEmpty(pageName) || this.pageKeyNames == null || keyNames == null || keyNames.length <= 0) {
            return;
        }
        if(this.pageKeyNames.containsKey(pageName)) {
            ArrayList<String> keys = this.pageKeyNames.get(pageName);
            if(keys != null) {
                for(String name : keyNames) {
                    if(keys.contains(name)) {
                        // ArrayList.remove(Object) drops only the first match, so a name stored
                        // twice keeps one copy.
                        keys.remove(name);
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input; otherwise one "name=value" entry per input slot, leaving null
     * for empty names and writing "null" for names with no stored value, e.g. {"a","","b"} with
     * only a=1 stored gives {"a=1", null, "b=null"}.
     */
    public String[] getKeepValues(String[] keyNames) {
        String[] kvPairs = null;
        if(keyNames != null) {
            kvPairs = new String[keyNames.length];

            int i = 0;
            for(String name : keyNames) {
                if(!StringUtils.isEmpty(name)) {
                    kvPairs[i] = new StringBuilder().append(name).append("=")
                            .append(this.keyValues.get(name)).toString();
                }
                i++;
            }
        }
        return kvPairs;
    }

    public String[] getKeepKeys(String pageName) {
        if(StringUtils.isEmpty(pageName) || this.pageKeyNames == null || !this.pageKeyNames.containsKey(pageName)) {
            return null;
        }
        ArrayList<String> keys = this.pageKeyNames.get(pageName);
        // Returns null rather than an empty array when the page has no kept names.
        if(keys == null || keys.size() <= 0) {
            return null;
        }
        String[] retKeys = new String[keys.size()];
        return keys.toArray(retKeys);
    }

    public void putKvs(String key, Object value) {
        if(StringUtils.isEmpty(key)) {
            return;
        }
        String v = StringUtils.valueOf(value);
        // An empty string form deletes the key, so putting an empty value clears a previous one.
        if(StringUtils.isEmpty(v)) {
            if(this.keyValues.containsKey(key)) {
                this.keyValues.remove(key);
            }
            return;
        }
        if(this.keyValues.containsKey(key)) {
            this.keyValues.remove(key);
        }
        this.keyValues.put(key, v);
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void updateUserAccount(String accountNick) {
        boolean updated = false;
        String oldNick = this.userNick;
        // accountNick must be non-null because equals is called on it. Nothing happens when the
        // nick is unchanged.
        if(!accountNick.equals(oldNick)) {
            updated = true;
        }
        if(updated) {
            boolean hasAccount = false;
            if(!StringUtils.isEmpty(accountNick) && !accountNick.equals("-")) {
                hasAccount = true;
            }

            // Switching to a real account commits 1008 for any real previous nick, then 1007 for
            // the new one. Clearing to empty or "-" commits only the 1008 event.
            if(hasAccount) {
                if(!StringUtils.isEmpty(oldNick) && !oldNick.equals("-")) {
                    this.runtime.getUserTrackApi().commitEvent("Page_Usertrack", 1008, oldNick);
                }
                this.runtime.getUserTrackApi().commitEvent("Page_Usertrack", 1007, accountNick);
            } else if(!StringUtils.isEmpty(oldNick) && !oldNick.equals("-")) {
                this.runtime.getUserTrackApi().commitEvent("Page_Usertrack", 1008, oldNick);
            }
            // An empty nick is stored as "-". The tag is reset and the trace builder is refreshed
            // so later traces pick up the new user.
            this.userNick = StringUtils.isEmpty(accountNick) ? "-" : accountNick;
            this.userNickTag = "-";
            this.runtime.getTraceBuilder().refresh();
        }
    }

    public long getLastActiveDuration() {
        long duration = System.currentTimeMillis() - this.lastActiveTime;
        // Values below zero, which come from a clock moved back, and values above 86400000 ms (24
        // hours) are reported as 0.
        if(duration < 0 || duration > 86400000L) {
            duration = 0;
        }
        return duration;
    }

    private void generateSessionId() {
        Random r = new Random();
        // Mixes device identifiers, the current time and a random long before hashing, so two
        // sessions on the same device still get different ids.
        this.sessionId = HashUtils.hash(runtime.getDeviceInfo().getImei() + runtime.getDeviceInfo().getImsi() +
                System.currentTimeMillis() + r.nextLong());
    }

    public long getSessionDuration() {
        // For example, 60000 ms already accumulated plus 5000 ms since foregroundStart gives
        // 65000. The result is 0 outside 0 to 24 hours.
        long duration = this.foregroundDuration + (System.currentTimeMillis() - this.foregroundStart);
        if(duration < 0 || duration > 86400000L) {
            return 0;
        }
        return duration;
    }

    public void onAppBackground() {
        this.lastActiveTime = System.currentTimeMillis();
        // Adds time only if the state still reports foreground, so a repeated background call does
        // not count the same period twice.
        if(!this.runtime.getRuntimeState().isInBackground()) {
            this.foregroundDuration += System.currentTimeMillis() - this.foregroundStart;
        }
    }

    public boolean isCurrentPageLeft() {
        return pageExited;
    }

    public void onAppForeground() {
        long timestamp = System.currentTimeMillis();
        this.lastActiveTime = timestamp;
        // Restarts the foreground clock only when coming back from background, so a foreground
        // call while already in foreground keeps the running period.
        if(this.runtime.getRuntimeState().isInBackground()) {
            this.foregroundStart = timestamp;
        }
    }

    public void initialize() {
        // The guard makes repeat calls no-ops, so the session id is created once per instance.
        if(!this.initialized) {
            generateSessionId();
            this.runtime.getRuntimeState().markDispatchStarted();
            this.runtime.getTraceBuilder().refresh();
            this.initialized = true;
        }
    }

    public void registerPage(String pageKey, String name) {
        if(this.pageMap.containsKey(pageKey)) {
            this.pageMap.remove(pageKey);
        }
        this.pageMap.put(pageKey, name);
        // The very first registration has no page to shift, so previousPage stays "-" until the
        // second call.
        if(this.hasNavigated) {
            this.previousPage = this.currentPage;
            this.previousPageKey = this.currentPageKey;
        } else {
            this.hasNavigated = true;
        }
        this.currentPageKey = pageKey;
        this.currentPage = name;
        this.lastPageKey = pageKey;
        this.pageExited = false;
        // Unlike onPageEnter, no timestamps entry is created here, so duration getters return 0
        // for a key that was only registered.
        this.pageFlags = 1;
    }

    public String getLastEnteredPageKey() {
        return this.lastPageKey;
    }

    /**
     * Ignores an empty key or name. pageFlags bits are 1 (set via registerPage), 2 (same name
     * entered again), 4 (current page exited) and 8 (current page resumed). Unlike registerPage,
     * this does not shift the current page into previousPage.
     */
    public void onPageEnter(String pageKey, String name) {
        if(!StringUtils.isEmpty(pageKey) && !StringUtils.isEmpty(name)) {
            if(this.pageMap.containsKey(pageKey)) {
                this.pageMap.remove(pageKey);
            }
            // Compared before currentPage is overwritten, so bit 2 means the same name was entered
            // twice in a row.
            if(name.equals(this.currentPage)) {
                this.pageFlags |= 2;
            }
            this.pageMap.put(pageKey, name);
            this.currentPage = name;
            this.currentPageKey = pageKey;
            PageTimestamps timestamps;
            if(!this.pageTimestamps.containsKey(pageKey)) {
                timestamps = new PageTimestamps();
                this.pageTimestamps.put(pageKey, timestamps);
            } else {
                timestamps = this.pageTimestamps.get(pageKey);
            }
            if(timestamps != null) {
                // A zero first timestamp marks a fresh entry. Later enters move only
                // lastTimestamp, so the two getters measure from the latest and the first enter.
                if(timestamps.firstTimestamp == 0) {
                    timestamps.firstTimestamp = System.currentTimeMillis();
                    timestamps.lastTimestamp = timestamps.firstTimestamp;
                } else {
                    timestamps.lastTimestamp = System.currentTimeMillis();
                }
            }
            this.pageExited = false;
        }
    }

    /**
     * Milliseconds since the latest onPageEnter for this key. It is 0 for an empty or
     * never-entered key, or when the clock has moved back.
     */
    public long getPageDuration(String pageKey) {
        if(StringUtils.isEmpty(pageKey) || !this.pageTimestamps.containsKey(pageKey)) {
            return 0;
        }
        Long lastDuration = this.pageTimestamps.get(pageKey).lastTimestamp;
        if(lastDuration != null) {
            lastDuration = System.currentTimeMillis() - lastDuration.longValue();
            if(lastDuration < 0) {
                lastDuration = 0L;
            }
            return lastDuration;
        }
        return 0;
    }

    /**
     * Milliseconds since the first enter of pageKey, with the same 0 cases as getPageDuration.
     */
    public long getPageFinishDuration(String pageKey) {
        if(StringUtils.isEmpty(pageKey) || !this.pageTimestamps.containsKey(pageKey)) {
            return 0;
        }
        Long firstTimestamp = this.pageTimestamps.get(pageKey).firstTimestamp;
        if(firstTimestamp != null) {
            firstTimestamp = System.currentTimeMillis() - firstTimestamp.longValue();
            if(firstTimestamp < 0) {
                firstTimestamp = 0L;
            }
            return firstTimestamp;
        }
        return 0;
    }

    public boolean onPageLeave(String pageKey) {
        if(StringUtils.isEmpty(pageKey) || !this.pageMap.containsKey(pageKey)) {
            return false;
        }
        // Leaving any known page sets pageExited, but bit 4 is set only when it is the current
        // page.
        if(pageKey.equals(this.currentPageKey)) {
            this.pageFlags |= 4;
        }
        this.pageExited = true;
        return true;
    }

    /**
     * Unlike onPageLeave, this does not touch pageExited and keeps the key in pageMap, so
     * getPageName still resolves it.
     */
    public boolean onPageDestroy(String pageKey) {
        if(StringUtils.isEmpty(pageKey) || !this.pageMap.containsKey(pageKey)) {
            return false;
        }
        if(pageKey.equals(this.currentPageKey)) {
            this.pageFlags |= 8;
        }
        return true;
    }

    public String getPageName(String pageKey) {
        if(!StringUtils.isEmpty(pageKey) && this.pageMap.containsKey(pageKey)) {
            String pageName = this.pageMap.get(pageKey);
            if(!StringUtils.isEmpty(pageName)) {
                return pageName;
            }
        }
        return "-";
    }

    public int getPageFlags() {
        return this.pageFlags;
    }

    public String getPreviousPageName() {
        return this.previousPage;
    }

    public String getCurrentPageName() {
        return this.currentPage;
    }

    public String getLastControlName() {
        return this.currentControlName;
    }

    public void setLastControlName(String control) {
        if(StringUtils.isEmpty(control)) {
            return;
        }
        // The previous name is recorded only from the second non-empty control onward. Empty names
        // change nothing.
        if(this.hasControl) {
            this.previousControlName = this.currentControlName;
        } else {
            this.hasControl = true;
        }
        this.currentControlName = control;
    }

    public String getCurrentPageKey() {
        return this.currentPageKey;
    }

    /**
     * Enter times per page key, where 0 means not yet entered.
     */
    private class PageTimestamps {
        long firstTimestamp;
        long lastTimestamp;

        private PageTimestamps() {
            this.firstTimestamp = 0;
            this.lastTimestamp = 0;
        }
    }
}
