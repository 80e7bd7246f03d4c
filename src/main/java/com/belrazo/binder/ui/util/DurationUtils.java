package com.belrazo.binder.ui.util;

import android.content.Context;

import java.util.Locale;

/**
 * A length of time as a clock reads it: "m:ss", or "h:mm:ss" from an hour on.
 */
public final class DurationUtils {

    private DurationUtils() {
    }

    public static String format(Context context, long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
