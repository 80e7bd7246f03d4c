/*
 * Formats the message eagerly, even when the level would be filtered out, and then passes the
 * finished string to android.util.Log at the matching level.
 */
package com.belrazo.util;

/**
 * Logging with {} placeholders: each {} takes the next argument.
 */
public final class Log {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    /**
     * Surplus arguments are dropped, and surplus {} stay literal: format("a={} b={}", 1) yields
     * "a=" + "1", start=4, then " b={}", giving "a=1 b={}". A null argument prints as "null".
     */
    static String format(String format, Object... args) {
        // With no arguments the format comes back untouched, so a literal {} survives.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", start);
            if (at < 0) {
                break;
            }
            sb.append(format, start, at).append(arg);
            start = at + 2;
        }
        return sb.append(format.substring(start)).toString();
    }
}
