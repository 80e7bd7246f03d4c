package com.belrazo.sdk.common.repo;

/**
 * Access to the users the linked user knows.
 */
public interface UserRepo {
}
