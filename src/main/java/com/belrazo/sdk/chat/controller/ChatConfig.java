package com.belrazo.sdk.chat.controller;

/**
 * The host app's settings for a chat screen.
 */
public class ChatConfig {
}
