package com.belrazo.sdk.chat.repo;

/**
 * Access to the to-dos of one chat.
 */
public interface TodoRepo {
}
