package com.belrazo.binder.model.interactor;

/**
 * The signed-in user's audit log as the server records it.
 */
public interface AuditLogInteractor extends Interactor {

    /** Hears each new entry of the audit log. */
    interface OnAuditLogCallback {
        void onLogEvent(AuditLogEvent auditLogEvent);
    }

    /** One entry of the audit log. */
    class AuditLogEvent {
        public String binderId;
        public String feedId;
        public String actionId;
        public String extraInfo;
    }

    void init(OnAuditLogCallback callback);

    void subscribe();

    void cleanup();
}
