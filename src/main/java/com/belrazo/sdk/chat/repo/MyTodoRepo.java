package com.belrazo.sdk.chat.repo;

/**
 * Access to the linked user's to-dos across chats.
 */
public interface MyTodoRepo {
}
