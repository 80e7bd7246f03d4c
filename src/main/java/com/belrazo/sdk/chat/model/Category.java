package com.belrazo.sdk.chat.model;

/**
 * A category the user files chats under.
 */
public interface Category {
}
