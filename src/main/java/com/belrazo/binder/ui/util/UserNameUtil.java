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
}
