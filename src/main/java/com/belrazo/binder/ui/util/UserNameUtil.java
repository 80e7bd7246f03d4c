package com.belrazo.binder.ui.util;

/**
 * Helpers for the names of people and things.
 */
public class UserNameUtil {

    /** Whether the name starts with a Chinese (Han) character. */
    public static boolean isChineseString(String name) {
        return name != null && !name.isEmpty()
                && Character.UnicodeScript.of(name.codePointAt(0)) == Character.UnicodeScript.HAN;
    }
}
