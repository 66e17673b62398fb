/*
 * Formats each committed event as one comma-separated line and logs it at level 1, so it shows
 * only when Logger prints; it also restarts the trace queue's dispatch thread on request.
 */
package com.taobao.statistic.core;

/**
 * Hands each committed event on; the app registers no event listener, so it goes to the SDK log.
 * Restarts the trace queue's thread ("ObjectDispatchThread") after it crashed.
 */
public class EventDispatcher {
    private SdkRuntime runtime = null;

    public EventDispatcher(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public void dispatch(String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
        StringBuilder sb = new StringBuilder();
        // dispatch("Home", 2001, "a", null, "c", "k=v") gives Home,2001,a,null,c,k=v, since a null
        // argument is appended as the text null.
        sb.append(page).append(",").append(eventId).append(",").append(arg1).append(",")
                .append(arg2).append(",").append(arg3);
        if (kvs != null) {
            for (String kv : kvs) {
                sb.append(",").append(kv);
            }
        }
        Logger.log(1, "Dispatch", sb.toString());
    }

    public void restartDispatchThread() {
        this.runtime.getTraceQueue().startDispatchThread();
    }
}
