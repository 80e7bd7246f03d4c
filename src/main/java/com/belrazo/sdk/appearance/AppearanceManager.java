package com.belrazo.sdk.appearance;

/**
 * The look (branding) of the SDK's screens.
 */
public interface AppearanceManager {
}
