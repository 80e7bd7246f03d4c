package com.belrazo.core.webapp;

/**
 * Hands out the one web-app manager of each kind: the embedded apps' and the subscription apps'.
 */
public class WebAppManagerFactory {

    private static final WebAppManagerFactory instance = new WebAppManagerFactory();

    private final WebAppManager embeddedAppManager = new WebAppManager();
    private final SortedSubscriptionAppManager sortedSubscriptionAppManager = new SortedSubscriptionAppManager();

    public static WebAppManagerFactory getInstance() {
        return instance;
    }

    public WebAppManager getEmbeddedAppManager() {
        return embeddedAppManager;
    }

    public SortedSubscriptionAppManager getSortedSubscriptionAppManager() {
        return sortedSubscriptionAppManager;
    }
}
