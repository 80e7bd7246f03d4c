package com.belrazo.sdk.chat.repo;

/**
 * Access to the linked user's chat categories.
 */
public interface CategoryRepo {
}
