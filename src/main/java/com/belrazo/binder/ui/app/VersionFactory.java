package com.belrazo.binder.ui.app;

/**
 * Gives the version provider of the app that embeds the screens.
 */
public interface VersionFactory {
    VersionProvider getVersionProvider();
}
