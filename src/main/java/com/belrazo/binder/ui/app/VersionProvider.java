package com.belrazo.binder.ui.app;

/**
 * Tells the version the screens report.
 */
public interface VersionProvider {
    String getVersionName();
}
