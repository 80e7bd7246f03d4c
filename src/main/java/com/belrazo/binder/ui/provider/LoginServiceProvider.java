package com.belrazo.binder.ui.provider;

/**
 * The embedding app's login hooks.
 */
public interface LoginServiceProvider {

    /** The user was signed out; the app is told before the screens go to login. */
    void onLogout();
}
