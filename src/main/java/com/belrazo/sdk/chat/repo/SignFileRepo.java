package com.belrazo.sdk.chat.repo;

/**
 * Access to the files to sign in one chat.
 */
public interface SignFileRepo {
}
