package com.belrazo.sdk.chat.controller;

/**
 * Searches across all the user's chats.
 */
public interface GlobalSearchController {
}
