package com.belrazo.sdk.chat.model;

/**
 * A file in a chat.
 */
public interface File {
}
