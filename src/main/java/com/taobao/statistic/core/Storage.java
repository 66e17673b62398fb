/*
 * Keeps the SDK's preferences editor, made lazily once, and appends byte lines to files in the
 * app's files directory. It is the trace queue's callback, and DebugRecorder writes through the
 * same appendLine, so both files share one lock.
 */
package com.taobao.statistic.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.garnevio.android.library.dispatch.DispatchCallback;

/**
 * The SDK's own storage: its values in the preferences "usertrack" and the built traces, one a
 * line, in the file TRACE_FILE of the app's files directory. The traces stay there: the SDK has
 * no upload address.
 */
public class Storage implements DispatchCallback<byte[]> {
    public static final String TRACE_FILE = "usertrack.trace";
    private Context context = null;
    private PreferenceEditor editor = null;

    public Storage(Context context) {
        this.context = context;
    }

    public synchronized PreferenceEditor getEditor() {
        if (this.editor == null) {
            // Synchronized creation means every caller gets this same PreferenceEditor and its one
            // pending Editor.
            this.editor = new PreferenceEditor(this.context.getSharedPreferences("usertrack", Context.MODE_PRIVATE));
        }
        return this.editor;
    }

    /**
     * Appends one trace from the trace queue.
     */
    @Override
    public void onDispatch(byte[] trace) {
        appendLine(TRACE_FILE, trace);
    }

    /**
     * Appends the bytes and a line break to the file of the app's files directory.
     */
    synchronized void appendLine(String fileName, byte[] line) {
        FileOutputStream out = null;
        try {
            // Append mode keeps earlier lines; the file is created on the first write.
            out = new FileOutputStream(new File(this.context.getFilesDir(), fileName), true);
            out.write(line);
            out.write('\n');
        } catch (IOException e) {
            // A failed write is only logged, so the caller carries on and that line is not stored.
            Logger.error(1, "Storage", fileName + " not written: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
