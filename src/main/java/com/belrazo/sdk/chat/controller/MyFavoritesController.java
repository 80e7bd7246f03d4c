package com.belrazo.sdk.chat.controller;

/**
 * The linked user's favorite items.
 */
public interface MyFavoritesController {
}
