package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.chat.model.Chat;

/**
 * The SDK's repository of the to-dos of one chat.
 */
public class TodoRepoImpl implements TodoRepo {
    private final Chat chat;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }
}
