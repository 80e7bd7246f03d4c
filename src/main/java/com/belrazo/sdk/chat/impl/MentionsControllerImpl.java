package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.MentionsController;

/**
 * The SDK's list of places the linked user was mentioned.
 */
public class MentionsControllerImpl implements MentionsController {
}
