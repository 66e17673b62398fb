/*
 * Drives a periodic sync through AlarmManager. The same class is both the scheduler and the
 * broadcast receiver its alarm targets. startAlarm picks a 2-minute repeat while the app is in the
 * foreground and a 15-minute repeat in the background, and it reschedules only when that state
 * changes. Each firing rebuilds the receiver's handles in init, then asks PushMessageHandler for a
 * sync if a user is logged in and the network is up, or cancels the alarm when offline.
 */
package com.taobao.hupan.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.core.HupanApplication;

import unnamed.NetworkType;
import unnamed.NetworkUtil;
import unnamed.PushMessageHandler;
import unnamed.TimeFormatUtil;

public class AlarmPushManager extends BroadcastReceiver {

    private static final String SP_HUPAN = "hupan";

    private static final String SP_NOTIFY_IMAGE_END_TIME = "hupan_notify_end_time";

    private static final String SP_NOTIFY_IMAGE = "hupan_notify_image";

    private static final int STATE_NULL = 0;

    private static final int STATE_BACKGROUND = 1;

    private static final int STATE_FOREGROUND = 3;

    private static final long ALARM_FOREGROUND_FREQUENCY = 2 * 60 * 1000l;// 2
                                                                           // minute

    private static final long ALARM_BACKGROUND_FREQUENCY = 15 * 60 * 1000l; // 15
                                                                            // minute

    private static AlarmPushManager instance = null;

    private Context context;

    private int alarmState = STATE_NULL;

    private AlarmManager alarmManager;

    private Intent alarmIntent = null;

    private PendingIntent pendingIntent = null;

    private boolean alarmStarted = false;

    /**
     * Used when the system creates the receiver for an alarm broadcast; onReceive then calls init
     * to fill in the fields.
     */
    public AlarmPushManager() {

    }

    public AlarmPushManager(Context context) {
        init(context);
        alarmState = STATE_NULL;
    }

    public static AlarmPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmPushManager(context);
        }
        return instance;
    }

    /**
     * Returns the stored notification image only while today's date is not after the saved end
     * date, comparing the two as yyyy-MM-dd strings. If the end time was never saved, it defaults
     * to -1 and gives an empty date string, so the result is null.
     */
    public static String getNotifyImage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_HUPAN, Context.MODE_PRIVATE);
        long endTime = sp.getLong(SP_NOTIFY_IMAGE_END_TIME, -1);
        String endTimeString = endTime == -1 ? "" : TimeFormatUtil.format("yyyy-MM-dd", endTime);
        String todayTime = TimeFormatUtil.getToday();
        String image = sp.getString(SP_NOTIFY_IMAGE, "");
        if (TextUtils.isEmpty(image) || TextUtils.isEmpty(todayTime) || TextUtils.isEmpty(endTimeString)) {
            return null;
        }
        if (TimeFormatUtil.compareDate(todayTime, endTimeString) <= 0) {
            return image;
        }
        return null;
    }

    /**
     * Resets the state so the next startAlarm always reschedules. The PendingIntent matches the
     * one used to schedule, so this also cancels alarms set by another instance.
     */
    public void cancelAlarm() {
        alarmState = STATE_NULL;
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The PendingIntent targets this class with request code 0, so every instance builds an
     * equivalent one for scheduling and cancelling.
     */
    public void init(Context context) {
        this.context = context;
        alarmIntent = new Intent(context, AlarmPushManager.class);
        pendingIntent = PendingIntent
                .getBroadcast(context, 0, alarmIntent, 0);

        alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init(context);

        if (HupanApplication.getInstance().getCurrentUser() == null) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            cancelAlarm();
        } else {
            new PushMessageHandler(context).requestSync();
        }

    }

    /**
     * Keeps the current alarm when its state already matches the app's state. For example, if the
     * state is FOREGROUND and the app has moved to the background, the state is reset, the old
     * alarm is cancelled and a 15-minute repeat is set. After a stopAlarm, or on the very first
     * call, the first trigger is delayed by 2 minutes. Otherwise it fires at once.
     */
    public void startAlarm() {
        if (HupanApplication.getInstance().getCurrentUser() == null) {
            return;
        }
        long time = SystemClock.elapsedRealtime();
        boolean isBg = ApplicationHelper.isApplicationBroughtToBackground();
        if (!isBg && alarmState != STATE_FOREGROUND) {
            alarmState = STATE_NULL;
        }
        if (isBg && alarmState != STATE_BACKGROUND) {
            alarmState = STATE_NULL;
        }
        if (alarmState == STATE_BACKGROUND || alarmState == STATE_FOREGROUND)
            return;

        if (!isBg) {
            cancelAlarm();
            alarmState = STATE_FOREGROUND;
            long triggerTime = alarmStarted ? time : time + ALARM_FOREGROUND_FREQUENCY;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                    ALARM_FOREGROUND_FREQUENCY, pendingIntent);
        } else {
            cancelAlarm();
            alarmState = STATE_BACKGROUND;
            long triggerTime = alarmStarted ? time : time + ALARM_FOREGROUND_FREQUENCY;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                    ALARM_BACKGROUND_FREQUENCY, pendingIntent);
        }
        alarmStarted = true;
    }

    public void startAlarmIfOnline() {
        if (HupanApplication.getInstance().getNetworkState() != NetworkType.NET_NULL) {
            startAlarm();
        }
    }

    /**
     * Clearing alarmStarted makes the next startAlarm delay its first trigger again.
     */
    public void stopAlarm() {
        alarmStarted = false;
        cancelAlarm();
    }

}
