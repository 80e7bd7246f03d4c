package com.belrazo.binder.ui.app;

/**
 * Gives the endpoints of the chat server the app talks to.
 */
public interface BizServerFactory {

    String getServerUrl();

    String getWebSocketUrl();
}
