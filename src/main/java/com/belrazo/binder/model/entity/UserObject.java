package com.belrazo.binder.model.entity;

/**
 * A user of the server.
 */
public class UserObject extends EntityBase {

    public String getUserId() {
        return mId;
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    public String getOrgId() {
        return getString("org_id");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getName() {
        String first = getString("first_name");
        String last = getString("last_name");
        return first.isEmpty() || last.isEmpty() ? first + last : first + " " + last;
    }

    public String getJobTitle() {
        return getString("title");
    }

    public String getPhoneNum() {
        return getString("phone_number");
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public boolean isEmailVerified() {
        return getBoolean("email_verified");
    }

    /** The path of the user's picture in its largest size, or empty. */
    public String getPicture4x() {
        return getString("picture4x");
    }

    /** Handles on users, whatever their kind (a contact, an org member), are equal when they name the same user. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof UserObject && mId != null && mId.equals(((UserObject) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
