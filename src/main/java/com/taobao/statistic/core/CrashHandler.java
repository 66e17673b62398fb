/*
 * install makes this the process's default uncaught-exception handler and keeps the one it
 * replaced, which turnOff restores and uncaughtException forwards to at the end. The restart,
 * toast and listener setters only store settings that uncaughtException reads when a crash
 * happens. On a crash, daemon threads are sorted out first: a listener registered by thread name
 * ends handling, the general daemon listener is only told, and continueOnDaemonCrash decides
 * whether the crash goes on. onCaughException records exceptions the app handled itself and counts
 * them.
 */
package com.taobao.statistic.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.taobao.statistic.TBS;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import org.garnevio.android.utils.HashUtils;

/**
 * Takes the uncaught exceptions while the SDK runs. A daemon thread with a listener of its name
 * is handed to that listener and the app goes on. Any other crash is recorded as event 1 (page,
 * MD5 of the stack trace, exception), the stored traces are written out, the crash listener is
 * told, a toast shown and the restart activity scheduled when set; then the crash goes on to the
 * handler this one replaced. Exceptions the app caught itself are recorded as event 2.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private SdkRuntime runtime = null;
    private Thread.UncaughtExceptionHandler previousHandler = null;
    private boolean installed = false;
    private Class<? extends Activity> restartActivity = null;
    private int restartDelay = 0;
    private int restartTimes = 0;
    private int toastDuration = 0;
    private String toastText = null;
    private long caughtCount = 0;
    private boolean continueOnDaemonCrash = false;
    private TBS.CrashHandler.OnCrashCaughtListener crashListener = null;
    private TBS.CrashHandler.OnDaemonThreadCrashCaughtListener daemonListener = null;
    /**
     * Hashtable is synchronized, so listeners can change while a crash is handled; it rejects null
     * keys and values with NullPointerException.
     */
    private Hashtable<String, TBS.CrashHandler.OnDaemonThreadCrashCaughtListener> daemonListeners =
            new Hashtable<String, TBS.CrashHandler.OnDaemonThreadCrashCaughtListener>();

    public CrashHandler(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public synchronized void install() {
        // Repeat calls do nothing, so previousHandler is never overwritten with this handler.
        if (!this.installed) {
            this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            this.installed = true;
        }
    }

    public synchronized void turnOff() {
        if (this.installed) {
            // Restores only if this is still the default, leaving a handler installed later in
            // place.
            if (Thread.getDefaultUncaughtExceptionHandler() == this) {
                Thread.setDefaultUncaughtExceptionHandler(this.previousHandler);
            }
            this.installed = false;
        }
    }

    /**
     * After a crash the activity is started again in howLongAppRestart ms, at most howManyTimes
     * times (counted in the SDK's storage).
     */
    public void withRestart(Activity mainActivityForRestart, int howLongAppRestart, int howManyTimes) {
        // Keeps only the class, so no Activity instance is held.
        this.restartActivity = mainActivityForRestart.getClass();
        this.restartDelay = howLongAppRestart;
        this.restartTimes = howManyTimes;
    }

    public void setToastStyle(int howLongToastShow, String toastString) {
        this.toastDuration = howLongToastShow;
        this.toastText = toastString;
    }

    public void setOnCrashCaughtListener(TBS.CrashHandler.OnCrashCaughtListener listener) {
        this.crashListener = listener;
    }

    public void setOnDaemonCrashCaughtListener(String daemonThreadName,
                                               TBS.CrashHandler.OnDaemonThreadCrashCaughtListener listener) {
        // A second listener for the same name replaces the first.
        this.daemonListeners.put(daemonThreadName, listener);
    }

    /**
     * Told of every daemon thread that crashes without a listener of its own.
     */
    public void setOnDaemonCrashCaughtListener(TBS.CrashHandler.OnDaemonThreadCrashCaughtListener listener) {
        this.daemonListener = listener;
    }

    public void removeDaemonCrashCaughtListener(String daemonThreadName) {
        this.daemonListeners.remove(daemonThreadName);
    }

    /**
     * A daemon thread's crash no longer ends the app.
     */
    public void setContinueWhenDaemonThreadUncaughException() {
        this.continueOnDaemonCrash = true;
    }

    public void onCaughException(Throwable ex) {
        this.caughtCount++;
        // caughtCount grows with each call over this handler's life and goes along with the event.
        this.runtime.getUserTrackApi().commitEvent(null, 2, stackTraceHash(ex), ex.getClass().getName(), this.caughtCount);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Non-daemon threads skip straight to recording the crash.
        if (t.isDaemon()) {
            // The lookup needs the exact thread name.
            TBS.CrashHandler.OnDaemonThreadCrashCaughtListener listener = this.daemonListeners.get(t.getName());
            if (listener != null) {
                listener.OnDaemonThreadCrashCaught(t);
                return;
            }
            // Told, but handling goes on.
            if (this.daemonListener != null) {
                this.daemonListener.OnDaemonThreadCrashCaught(t);
            }
            if (this.continueOnDaemonCrash) {
                return;
            }
        }
        // Recorded before the recorder and queue are stopped by the next two calls.
        this.runtime.getUserTrackApi().commitEvent(null, 1, stackTraceHash(ex), ex.getClass().getName());
        this.runtime.getTraceRecorder().destroy();
        this.runtime.getTraceQueue().shutdown();
        if (this.crashListener != null) {
            this.crashListener.OnCrashCaught(t, ex);
        }
        // showToast sleeps first, so the restart alarm is set and the previous handler called only
        // after the toast time.
        showToast();
        scheduleRestart();
        // With no previous handler, handling ends here.
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(t, ex);
        }
    }

    private String stackTraceHash(Throwable ex) {
        StringWriter sw = new StringWriter();
        // The printed trace includes the exception message and causes, so one site with different
        // messages hashes differently.
        ex.printStackTrace(new PrintWriter(sw));
        return HashUtils.hash(sw.toString());
    }

    /**
     * The crashed thread can't show it, so a thread of its own does, for toastDuration ms.
     */
    private void showToast() {
        // Skipped when no text is set or the duration is not positive.
        if (this.toastText == null || this.toastDuration <= 0) {
            return;
        }
        final Context context = this.runtime.getContext();
        final String text = this.toastText;
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread; loop keeps this thread running so the
                // toast can show.
                Looper.prepare();
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        try {
            // Holds the crashed thread so the toast can appear before the crash goes on.
            Thread.sleep(this.toastDuration);
        } catch (InterruptedException e) {
        }
    }

    private void scheduleRestart() {
        if (this.restartActivity == null) {
            return;
        }
        PreferenceEditor editor = this.runtime.getStorage().getEditor();
        // With restartTimes 2, stored counts of 0 and 1 schedule a restart and raise the count,
        // and at 2 none is scheduled.
        long restarts = editor.getLong("CRASH_RESTARTS");
        if (restarts >= this.restartTimes) {
            return;
        }
        editor.putLong("CRASH_RESTARTS", restarts + 1);
        // Committed before the alarm is set, so the raised count is stored before the process
        // ends.
        editor.commit();
        Context context = this.runtime.getContext();
        Intent intent = new Intent(context, this.restartActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the intent be used once.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm on the wall clock: a delay of 3000 starts the activity three seconds after
        // the crash.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + this.restartDelay, pi);
    }
}
