package com.belrazo.sdk.chat.controller;

/**
 * The places the linked user was mentioned.
 */
public interface MentionsController {
}
