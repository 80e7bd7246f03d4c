/*
 * Forwards each of its three getters to the wrapped UserObject on every call and keeps no copies.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.common.model.MyProfile;

/**
 * The linked user's profile, read live from the user object.
 */
public class MyProfileImpl implements MyProfile {
    /**
     * Taken without a null check, so with a null user every getter throws NullPointerException.
     */
    private final UserObject user;

    public MyProfileImpl(UserObject user) {
        this.user = user;
    }

    @Override
    public String getUniqueId() {
        return user.getUniqueId();
    }

    @Override
    public String getOrgId() {
        return user.getOrgId();
    }

    @Override
    public String getName() {
        return user.getName();
    }
}
