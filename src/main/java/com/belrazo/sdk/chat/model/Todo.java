package com.belrazo.sdk.chat.model;

/**
 * A to-do in a chat.
 */
public interface Todo {
}
