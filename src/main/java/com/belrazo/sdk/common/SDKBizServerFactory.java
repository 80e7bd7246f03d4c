package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.BizServerFactory;

/**
 * Builds the server endpoints from the domains the host app set up.
 */
public class SDKBizServerFactory implements BizServerFactory, BizServerFactory.Provider {
    private final String serverUrl;
    private final String webSocketUrl;

    /**
     * Both endpoints on one base domain.
     */
    public SDKBizServerFactory(String baseDomain) {
        this(baseDomain, baseDomain);
    }

    /**
     * The https endpoint on one domain and the web socket endpoint on another. An https domain that names its
     * scheme ("http://localhost:8080") keeps it.
     */
    public SDKBizServerFactory(String httpsDomain, String wssDomain) {
        serverUrl = httpsDomain != null && httpsDomain.contains("://") ? httpsDomain : "https://" + httpsDomain;
        webSocketUrl = "wss://" + wssDomain;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getWebSocketUrl() {
        return webSocketUrl;
    }

    @Override
    public Provider getProvider() {
        return this;
    }

    @Override
    public String getUserAgent() {
        return "Belrazo SDK";
    }
}
