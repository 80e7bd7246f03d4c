/*
 * Turns audit-log objects created under the signed-in user into AuditLogEvent values for one
 * shared callback. Callers set the callback with init and then call subscribe, which drops any
 * earlier listener and registers on the current user's id; cleanup removes it. Updates and
 * deletions are ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * Listens to the signed-in user's audit log and hands each new entry to its callback.
 */
public class AuditLogInteractorImpl implements AuditLogInteractor, MxBinderSdk.ObjectListener {

    /**
     * One shared instance, so init, subscribe and cleanup through getInstance all act on the same
     * callback and listener.
     */
    private static final AuditLogInteractorImpl instance = new AuditLogInteractorImpl();

    private OnAuditLogCallback callback;
    private String userId;

    public static AuditLogInteractorImpl getInstance() {
        return instance;
    }

    @Override
    public void init(OnAuditLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Dropping the earlier registration first means a second subscribe, say after the user
        // changed, leaves no listener on the old user's id.
        cleanup();
        userId = SdkFactory.getBinderSdk().getCurrentUserId();
        if (userId != null) {
            SdkFactory.getBinderSdk().addListener(userId, this);
        }
    }

    @Override
    public void cleanup() {
        if (userId != null) {
            SdkFactory.getBinderSdk().removeListener(userId, this);
            userId = null;
        }
    }

    @Override
    public void onObjectsCreated(List<String> ids) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String id : ids) {
            // Objects of other types in the batch are skipped, and with no callback set no event
            // is built.
            if (callback != null && MxBinderSdk.TYPE_AUDIT_LOG.equals(sdk.getType(id))) {
                AuditLogEvent event = new AuditLogEvent();
                event.binderId = (String) sdk.getProperty(id, "binder_id");
                event.feedId = (String) sdk.getProperty(id, "feed_id");
                event.actionId = (String) sdk.getProperty(id, "action_id");
                event.extraInfo = (String) sdk.getProperty(id, "extra_info");
                callback.onLogEvent(event);
            }
        }
    }

    @Override
    public void onObjectsUpdated(List<String> ids) {
    }

    @Override
    public void onObjectsDeleted(List<String> ids) {
    }
}
