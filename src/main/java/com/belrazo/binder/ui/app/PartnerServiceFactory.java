package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LoginServiceProvider;

/**
 * Hooks the embedding app gives the screens.
 */
public interface PartnerServiceFactory {

    /** The app's login hooks, or null. */
    LoginServiceProvider getLoginProvider();
}
