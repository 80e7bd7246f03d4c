package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.model.Chat;

/**
 * The SDK's repository of the files of one chat.
 */
public class FileRepoImpl implements FileRepo {
    private final Chat chat;

    public FileRepoImpl(Chat chat) {
        this.chat = chat;
    }
}
