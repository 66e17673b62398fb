/*
 * Formats times for display and builds stored day strings; the relative format compares a moment
 * with the current clock and with local midnight of today and yesterday.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as "yyyy-MM-dd" text (stored, then compared with compareDate) and the times shown on
 * topics, comments and messages. Server times are in seconds.
 */
public class TimeFormatUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * A server time in seconds in the given pattern.
     */
    public static String formatTime(String pattern, long seconds) {
        // Seconds are turned into milliseconds for Date; a new SimpleDateFormat is made per call
        // because that class is not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    public static String format(String pattern, long seconds) {
        return formatTime(pattern, seconds);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    /**
     * The day of an update, stored and later compared with getCurrentDate and with dates, so in the
     * same "yyyy-MM-dd" form.
     */
    public static String getCurrentTime() {
        return getCurrentDate();
    }

    /**
     * Compares two "yyyy-MM-dd" dates: below 0 when a is earlier, 0 on the same day, above 0 when
     * later.
     */
    public static int compareDate(String a, String b) {
        // Plain string order works because every field is fixed-width and zero-padded with the
        // year first; the result holds only for strings in that form.
        return a.compareTo(b);
    }

    /**
     * A moment in milliseconds relative to now: 刚刚, N分钟前, 今天/昨天 with the time of day, else
     * the date.
     */
    public static String formatTime(long millis) {
        return format(millis, new SimpleDateFormat("HH:mm"));
    }

    public static String formatPostTime(long millis) {
        return formatTime(millis);
    }

    public static String formatTime(Context context, long seconds) {
        return formatTime(seconds * 1000L);
    }

    public static String formatCommentTime(Context context, long seconds) {
        return formatTime(seconds * 1000L);
    }

    /**
     * As formatTime(long) for a time in seconds, with the time of day in the given format.
     */
    public static String formatTime(Context context, long seconds, SimpleDateFormat timeFormat) {
        return format(seconds * 1000L, timeFormat);
    }

    private static String format(long millis, SimpleDateFormat timeFormat) {
        // A moment in the future gives a negative difference and so shows as 刚刚.
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Whole minutes by truncation: 150 s ago gives 2分钟前 and 119 s gives 1分钟前; from 60
            // minutes on, the day checks take over.
            return diff / (60 * 1000L) + "分钟前";
        }
        // Today's local midnight; a moment at or after it but over an hour old shows as 今天.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date date = new Date(millis);
        if (millis >= day.getTimeInMillis()) {
            return "今天 " + timeFormat.format(date);
        }
        // Moving back one day gives yesterday's midnight, so anything from then until today's
        // midnight shows as 昨天.
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (millis >= day.getTimeInMillis()) {
            return "昨天 " + timeFormat.format(date);
        }
        // Older moments show only the date, without the time of day.
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }
}
