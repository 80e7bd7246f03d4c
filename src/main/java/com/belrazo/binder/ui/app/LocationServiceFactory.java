package com.belrazo.binder.ui.app;

/**
 * Makes the location service the location screens use.
 */
public interface LocationServiceFactory {
}
