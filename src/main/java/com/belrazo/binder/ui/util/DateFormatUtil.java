package com.belrazo.binder.ui.util;

import android.text.format.DateUtils;

import java.text.DateFormat;

/**
 * Dates as the lists show them.
 */
public class DateFormatUtil {

    /** The time of day for a time today, else the date; empty for 0. Times are milliseconds since the epoch. */
    public static String formatDate(long time) {
        if (time <= 0) {
            return "";
        }
        return DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT)
                .toString();
    }
}
