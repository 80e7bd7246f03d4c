package com.belrazo.binder.ui.util;

/**
 * String helpers of the screens.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
