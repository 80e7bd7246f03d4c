package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.GlobalSearchController;

/**
 * The SDK's search across the linked user's chats.
 */
public class GlobalSearchControllerImpl implements GlobalSearchController {
}
