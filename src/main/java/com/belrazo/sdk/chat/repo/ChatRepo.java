package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * Access to the linked user's chats.
 */
public interface ChatRepo {

    /** The chats of the linked user: those the user owns or is a member of. */
    void getChatList(ApiCallback<List<Chat>> callback);
}
