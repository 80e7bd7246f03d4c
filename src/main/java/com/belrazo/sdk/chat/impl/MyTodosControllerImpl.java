package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.MyTodosController;

/**
 * The SDK's list of the linked user's to-dos across chats.
 */
public class MyTodosControllerImpl implements MyTodosController {
}
