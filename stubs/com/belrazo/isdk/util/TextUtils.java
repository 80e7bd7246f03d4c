package com.belrazo.isdk.util;

/**
 * Stand-in (not the real core engine's class) for the core engine's text helpers.
 */
public class TextUtils {

    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
