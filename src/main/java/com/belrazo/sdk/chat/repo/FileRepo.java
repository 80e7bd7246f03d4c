package com.belrazo.sdk.chat.repo;

/**
 * Access to the files of one chat.
 */
public interface FileRepo {
}
