package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.model.Chat;

/**
 * The SDK's repository of the folders of one chat.
 */
public class FolderRepoImpl implements FolderRepo {
    private final Chat chat;

    public FolderRepoImpl(Chat chat) {
        this.chat = chat;
    }
}
