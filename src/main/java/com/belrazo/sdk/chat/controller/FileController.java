package com.belrazo.sdk.chat.controller;

/**
 * Works on one file of a chat.
 */
public interface FileController {
}
