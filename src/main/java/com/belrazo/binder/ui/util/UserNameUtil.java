package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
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

    /** The initials of the member's first and last names, else of the full name. */
    public static String getInitials(BinderMember member) {
        if (member == null) {
            return "";
        }
        String initials = getInitials(member.getFirstName(), member.getLastName());
        return initials.isEmpty() ? getInitials(getActorFullName(member), null) : initials;
    }

    public static String getInitials(String firstName, String lastName) {
        StringBuilder initials = new StringBuilder();
        for (String name : new String[] {firstName, lastName}) {
            if (name != null && !name.trim().isEmpty()) {
                initials.append(Character.toUpperCase(name.trim().charAt(0)));
            }
        }
        return initials.toString();
    }

    /** The name a member is shown by. */
    public static String getDisplayName(BinderMember member) {
        return getActorFullName(member);
    }
}
