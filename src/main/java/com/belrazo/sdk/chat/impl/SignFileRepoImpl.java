package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.model.Chat;

/**
 * The SDK's repository of the files to sign in one chat.
 */
public class SignFileRepoImpl implements SignFileRepo {
    private final Chat chat;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
    }
}
