/*
 * Delivers a push either as a status-bar notification or as an in-app local broadcast, depending
 * on whether the app is in the background. Both paths put the same extras from params on an Intent
 * through TopicUtils. PushMessageHandler passes these extras as alternating keys and values.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

public class NotificationHelper {

    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, Intent intent, String tickerString, boolean notifySound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 and PendingIntent request code 1 are fixed, so each new push replaces
        // the previous notification, and FLAG_UPDATE_CURRENT refreshes its intent extras.
        Notification notification = new Notification(R.drawable.notification_icon, context.getString(R.string.notification_hupan), System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (notifySound) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        // Added after the callers' setFlags. setFlags replaces all flags, so the reverse order
        // would drop NEW_TASK, which starting an activity from a non-activity context requires.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, context.getString(R.string.notification_hupan), tickerString, pendingIntent);
        nm.notify(1, notification);
    }

    public static void dispatchPush(Context context, Class<?> activityCls, boolean logined, String tickerString, Object... params) {
        if (ApplicationHelper.isApplicationBroughtToBackground()) {
            notifyPush(context, activityCls, logined, tickerString, params);
        } else {
            broadcastPush(context, logined, params);
        }
    }

    public static void broadcastPush(Context context, boolean logined, Object... params) {
        Intent intent = new Intent("hupan_action_push");
        TopicUtils.putExtras(intent, params);
        if (logined) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyPush(Context context, Class<?> activityCls, boolean logined, String tickerString, Object... params) {
        Intent intent = new Intent(context, activityCls);
        TopicUtils.putExtras(intent, params);
        if (logined) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        showNotification(context, intent, tickerString, true);
    }

}
