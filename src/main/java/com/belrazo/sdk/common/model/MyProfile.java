package com.belrazo.sdk.common.model;

/**
 * The linked user's profile.
 */
public interface MyProfile {
    String getUniqueId();

    String getOrgId();

    String getName();
}
