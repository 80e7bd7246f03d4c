package com.belrazo.binder.ui.util;

import android.util.Patterns;

/**
 * String helpers of the screens.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A whole web address with its scheme (http or https), such as "https://example.com/a?b=1". */
    public static boolean isWeblink(String s) {
        return s != null && s.matches("(?i)https?://\\S+") && Patterns.WEB_URL.matcher(s).matches();
    }
}
