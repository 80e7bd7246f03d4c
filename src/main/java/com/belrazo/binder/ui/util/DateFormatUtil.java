package com.belrazo.binder.ui.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.Calendar;

/**
 * Dates and times as the screens show them, in the device's locale and clock.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The day: "Today", "Yesterday", else the date with the weekday; empty for 0. */
    public static String formatDate(long time) {
        if (time <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (isSameDay(time, now) || isSameDay(time, now - DateUtils.DAY_IN_MILLIS)) {
            return formatDaysAgo(now, time);
        }
        return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** The date and the time, the weekday too when asked. */
    public static String formatDateTime(long time, boolean showWeekday) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME
                | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getContext());
        return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time,
                showWeekday ? flags | DateUtils.FORMAT_SHOW_WEEKDAY : flags);
    }

    public static String formatOnlyTime(long time) {
        return DateUtils.formatDateTime(ApplicationDelegate.getContext(), time,
                DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getContext()));
    }

    /** The date and time, for a moment known exactly. */
    public static String formatTime(long time) {
        return formatDateTime(time, false);
    }

    /** How long ago, in days ("Today", "2 days ago"). */
    public static String formatDaysAgo(long now, long time) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
    }
}
