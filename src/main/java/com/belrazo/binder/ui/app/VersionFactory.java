package com.belrazo.binder.ui.app;

/**
 * Gives the version of the SDK the app embeds.
 */
public interface VersionFactory {

    String getVersion();
}
