package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Locale;

/**
 * A row of a contacts list: the entity it shows, its check state and the letter of its section.
 */
public class ContactInfo<T extends EntityBase> {

    private final T userObject;
    private boolean checked;

    private ContactInfo(T userObject) {
        this.userObject = userObject;
    }

    /** Wraps a team; null for an entity no contacts list shows. */
    public static ContactInfo wrap(EntityBase entity) {
        return entity instanceof UserTeam ? new ContactInfo<>((UserTeam) entity) : null;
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
