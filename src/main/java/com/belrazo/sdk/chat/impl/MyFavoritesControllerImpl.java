package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.MyFavoritesController;

/**
 * The SDK's list of the linked user's favorite items.
 */
public class MyFavoritesControllerImpl implements MyFavoritesController {
}
