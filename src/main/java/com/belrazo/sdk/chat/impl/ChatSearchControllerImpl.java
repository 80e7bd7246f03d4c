/*
 * Holds the one chat a search is limited to, set at construction and never replaced.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;

/**
 * Searches inside one chat.
 */
public class ChatSearchControllerImpl implements ChatSearchController {
    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
    }
}
