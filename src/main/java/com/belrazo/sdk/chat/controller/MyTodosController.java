package com.belrazo.sdk.chat.controller;

/**
 * The to-dos of the linked user across chats.
 */
public interface MyTodosController {
}
