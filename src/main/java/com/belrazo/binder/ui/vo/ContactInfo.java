package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Locale;

/**
 * A person or team picked as a contact (a member, a user, a team), with the address to reach them, its check state
 * and the letter of its section in a contacts list.
 *
 * @param <T> what the contact was picked from
 */
public class ContactInfo<T> {

    private final T userObject;
    private final String email;
    private boolean checked;

    public ContactInfo(T source, String email) {
        this.userObject = source;
        this.email = email;
    }

    /** Wraps a team; null for an entity no contacts list shows. */
    public static ContactInfo wrap(EntityBase entity) {
        return entity instanceof UserTeam ? new ContactInfo<>((UserTeam) entity, null) : null;
    }

    public String getEmail() {
        return email;
    }

    public T getUserObject() {
        return userObject;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDisplayName() {
        return ((UserTeam) userObject).getName();
    }

    /** The upper-case first letter of the name, or "#" for a name that starts otherwise. */
    public String getSortLetters() {
        String name = getDisplayName().toUpperCase(Locale.ENGLISH);
        return !name.isEmpty() && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' ? name.substring(0, 1) : "#";
    }
}
