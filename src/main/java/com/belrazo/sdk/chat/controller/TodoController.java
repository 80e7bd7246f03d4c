package com.belrazo.sdk.chat.controller;

/**
 * Works on one to-do.
 */
public interface TodoController {
}
