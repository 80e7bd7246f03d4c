package com.belrazo.sdk.common.impl;

import com.belrazo.sdk.notification.NotificationManager;

/**
 * Push notifications: holds the domain (a base domain, or an https and wss pair) they go through.
 */
public class NotificationManagerImpl implements NotificationManager {
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    public String getBaseDomain() {
        return baseDomain;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }
}
