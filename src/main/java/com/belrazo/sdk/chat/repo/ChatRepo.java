package com.belrazo.sdk.chat.repo;

/**
 * Access to the linked user's chats.
 */
public interface ChatRepo {
}
