package com.belrazo.binder.ui.app;

/**
 * Gives the endpoints of the chat server the app talks to.
 */
public interface BizServerFactory {

    String getServerUrl();

    String getWebSocketUrl();

    /** Tells the server who is calling. */
    Provider getProvider();

    interface Provider {
        /** "Belrazo Android" for the full app, "Belrazo SDK" for an app that embeds the SDK. */
        String getUserAgent();
    }
}
