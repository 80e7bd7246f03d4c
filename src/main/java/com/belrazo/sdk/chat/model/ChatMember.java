package com.belrazo.sdk.chat.model;

/**
 * A member of a chat.
 */
public interface ChatMember {
}
