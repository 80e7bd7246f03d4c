package com.belrazo.sdk.chat.controller;

/**
 * Searches inside one chat.
 */
public interface ChatSearchController {
}
