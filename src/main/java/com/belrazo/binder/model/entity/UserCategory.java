package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.Collections;
import java.util.List;

/**
 * A category the user files binders under: the object id is the user's, the id the category's.
 */
public class UserCategory extends EntityBase {

    /** Type of the category objects the server keeps under a user. */
    public static final String TYPE = "category";

    public String getName() {
        return getString("name");
    }

    public boolean isDefault() {
        return getBoolean("is_default");
    }

    /** A category of the user's business org. */
    public boolean isOrg() {
        return getBoolean("is_org");
    }

    public boolean isTeam() {
        return getBoolean("is_team");
    }

    /** The ids of the binders the user filed under this category. */
    @SuppressWarnings("unchecked")
    public List<String> getBinderIds() {
        Object ids = SdkFactory.getBinderSdk().getProperty(mId, "binder_ids");
        return ids instanceof List ? (List<String>) ids : Collections.<String>emptyList();
    }

    public int getBinderCount() {
        return getBinderIds().size();
    }
}
