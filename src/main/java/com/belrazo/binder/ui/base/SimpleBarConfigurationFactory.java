package com.belrazo.binder.ui.base;

/**
 * A screen that tells its host how to set up the action bar.
 */
public interface SimpleBarConfigurationFactory {

    SimpleBarConfiguration getBarConfiguration(boolean isRootView);
}
