package com.belrazo.sdk.chat.repo;

/**
 * Access to the folders of one chat.
 */
public interface FolderRepo {
}
