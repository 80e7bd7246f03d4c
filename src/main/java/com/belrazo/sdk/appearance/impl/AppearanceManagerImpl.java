package com.belrazo.sdk.appearance.impl;

import com.belrazo.sdk.appearance.AppearanceManager;

/**
 * The SDK's appearance manager.
 */
public class AppearanceManagerImpl implements AppearanceManager {
}
