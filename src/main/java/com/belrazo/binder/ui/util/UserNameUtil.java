package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserObject;

/**
 * How the screens name a user.
 */
public final class UserNameUtil {

    private UserNameUtil() {
    }

    /** The user's full name, else the email, else ""; "" for no user. */
    public static String getActorFullName(UserObject user) {
        if (user == null) {
            return "";
        }
        String name = user.getName();
        return name.isEmpty() ? user.getEmail() : name;
    }

    /** Whether the name starts with a Chinese (Han) character. */
    public static boolean isChineseString(String name) {
        return name != null && !name.isEmpty()
                && Character.UnicodeScript.of(name.codePointAt(0)) == Character.UnicodeScript.HAN;
    }
}
