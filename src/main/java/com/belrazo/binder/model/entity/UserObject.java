package com.belrazo.binder.model.entity;

/**
 * A user of the server.
 */
public class UserObject extends EntityBase {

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
}
