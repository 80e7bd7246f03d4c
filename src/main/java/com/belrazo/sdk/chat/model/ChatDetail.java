package com.belrazo.sdk.chat.model;

/**
 * The details of a chat.
 */
public interface ChatDetail {
}
