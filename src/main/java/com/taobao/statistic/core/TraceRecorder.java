/*
 * Builds one trace text per event and hands it to the runtime's trace builder, which turns it into
 * bytes that are added to the trace queue. Each line carries a running index that is loaded lazily
 * from preferences under "R_IDX", saved at most every ten seconds and again on destroy. A repeat
 * of the same event within 100 ms is logged but not queued. Events arrive through traceEvent and
 * are dropped until the runtime state reports the timestamp as synced.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.core.PreferenceEditor;
import com.taobao.statistic.module.trace.TraceFormatter;

import org.garnevio.android.utils.StringUtils;

public class TraceRecorder {
    private SdkRuntime runtime = null;
    private String lastTraceText = "";
    private long lastTraceTime = 0;
    private long lastSaveTime = System.currentTimeMillis();
    /**
     * -1 means the index has not yet been read from storage.
     */
    private long traceIndex = -1;

    public TraceRecorder(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public void destroy() {
        PreferenceEditor editor = this.runtime.getStorage().getEditor();
        // Writes only if the index was ever loaded, so a recorder that never traced leaves the
        // stored value as it was.
        if(editor != null && this.traceIndex != -1) {
            editor.putLong("R_IDX", this.traceIndex);
            editor.commit();
        }
        this.lastSaveTime = System.currentTimeMillis();
    }

    /**
     * For example, depth 3, page "P", type 1, target "t", args "a" and "b", kvs {"k=v"} and index
     * 7 give "P||1||t||a||b||k=v,dep=3,idx=7". Without kvs, "dep=" follows the last "||" directly.
     */
    private String buildTraceLine(long depth, String page, int type, String target,
                                  String arg1, String arg2, String... kvs) {
        StringBuffer sb = new StringBuffer(200);
        sb.append(page).append("||").append(type).append("||").append(target)
                .append("||").append(arg1).append("||").append(arg2).append("||");
        if(kvs != null && kvs.length > 0) {
            for(int i = 0; i < kvs.length; i++) {
                if(i != 0) {
                    sb.append(",");
                }
                sb.append(kvs[i]);
            }
            sb.append(",").append("dep=").append(depth);
        } else {
            sb.append("dep=").append(depth);
        }
        // The stored index is read on first use, so numbering continues across runs.
        if (this.traceIndex == -1) {
            PreferenceEditor editor = this.runtime.getStorage().getEditor();
            if(editor != null) {
                this.traceIndex = editor.getLong("R_IDX");
            }
        }
        sb.append(",").append("idx=").append(this.traceIndex);
        // Incremented after appending, so each line carries the value before the increment.
        traceIndex++;
        // When the counter reaches Long.MAX_VALUE, the stored value is set to 0.
        if(traceIndex == Long.MAX_VALUE) {
            PreferenceEditor editor = this.runtime.getStorage().getEditor();
            if(editor != null) {
                editor.putLong("R_IDX", 0);
                editor.commit();
            }
        }
        // persist the running index at most every 10 seconds
        if(System.currentTimeMillis() - this.lastSaveTime > 10000) {
            PreferenceEditor editor = this.runtime.getStorage().getEditor();
            if(editor != null) {
                editor.putLong("R_IDX", this.traceIndex);
                editor.commit();
            }
            this.lastSaveTime = System.currentTimeMillis();
        }
        return sb.toString();
    }

    /**
     * Prefixes the clock's time string and millisecond time, giving "timeString||millis||line".
     */
    private String buildTraceHeader(String simpleFormatString) {
        String sTime = this.runtime.getClock().getTimeString();
        long lTime = this.runtime.getClock().getTimeMillis();
        StringBuffer sb = new StringBuffer(200);
        sb.append(sTime).append("||").append(lTime).append("||").append(simpleFormatString);
        return sb.toString();
    }

    private void recordTrace(long traceDepth, String page, int action, String target, String arg1, String arg2, String... kvs) {
        String simpleFormatString = buildTraceLine(traceDepth, page, action, target, arg1, arg2, kvs);
        String strTrace = buildTraceHeader(simpleFormatString);
        // dep and idx differ on every line, so the repeat check compares the line before them
        String eventText = simpleFormatString.substring(0, simpleFormatString.lastIndexOf("dep="));
        // The stored text starts empty and every event text contains "||", so the first trace
        // always passes the check below.
        if(this.lastTraceTime == 0) {
            this.lastTraceTime = System.currentTimeMillis();
        }
        long currentTimestamp = System.currentTimeMillis();
        // identical traces repeated within 100 ms are only logged, not sent
        if(this.lastTraceTime <= 0 || currentTimestamp - this.lastTraceTime >= 100 || !this.lastTraceText.equals(eventText)) {
            // An empty time string makes the header start with "||", and such traces are not built
            // or queued.
            if(!StringUtils.isEmpty(strTrace) && !strTrace.startsWith("||")) {
                byte[] traceContent = this.runtime.getTraceBuilder().build(action, strTrace);
                if(traceContent != null) {
                    if(this.runtime.getConfig().isLogFriendly()) {
                        Logger.log(1, "TraceContent(\u221a)", TraceFormatter.formatTrace(strTrace));
                    } else {
                        Logger.log(1, "TraceContent(\u221a)", strTrace);
                    }
                    this.runtime.getTraceQueue().add(traceContent);
                }
            }
            // The last text is recorded even when nothing was queued, so it still takes part in
            // the repeat check.
            this.lastTraceText = eventText;
            this.lastTraceTime = System.currentTimeMillis();
        } else {
            if(this.runtime.getConfig().isLogFriendly()) {
                Logger.log(1, "TraceContent(X)", TraceFormatter.formatTrace(strTrace));
            } else {
                Logger.log(1, "TraceContent(X)", strTrace);
            }
            // The timer restarts on each suppressed repeat. Repeats at 0, 80 and 160 ms therefore
            // suppress both later ones, since each gap is 80 ms.
            this.lastTraceTime = System.currentTimeMillis();
        }
    }

    public void traceEvent(long traceDepth, String page, int type, String arg2, String arg3, String arg4, String... kvs) {
        // Events before timestamp sync are discarded rather than buffered.
        if(this.runtime.getRuntimeState().isTimestampSynced()) {
            recordTrace(traceDepth, page, type, arg2, arg3, arg4, kvs);
        }
    }
}
