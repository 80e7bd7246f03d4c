/*
 * An immutable audit entry: the constructor sets all six string fields once, and each getter
 * returns its field as given, with no checks, so any field may be null.
 */
package com.belrazo.sdk.chat.model;

/**
 * One entry of the linked user's audit log: who (org and unique id) did what (action) where
 * (chat and feed).
 */
public class AuditEvent {
    private final String orgId;
    private final String uniqueId;
    private final String binderId;
    private final String feedId;
    private final String actionId;
    private final String extraInfo;

    /**
     * Arguments follow the getters' order: org, unique id, binder id, feed id, action id, extra
     * info. All six are strings, so swapping two still compiles.
     */
    public AuditEvent(String orgId, String uniqueId, String binderId, String feedId, String actionId,
                      String extraInfo) {
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.binderId = binderId;
        this.feedId = feedId;
        this.actionId = actionId;
        this.extraInfo = extraInfo;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getBinderId() {
        return binderId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
