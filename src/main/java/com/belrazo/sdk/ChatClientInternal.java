package com.belrazo.sdk;

import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

/**
 * SDK-internal hooks of {@link ChatClient}.
 */
class ChatClientInternal {
    private static final String TAG = "ChatClientInternal";

    private ChatClientInternal() {
    }

    /**
     * Clears the state kept for the user who was just unlinked: the registered controllers and the
     * audit callback.
     */
    static void onUnlinked() {
        Log.i(TAG, "onUnlinked() called");
        ActionListenerManager.getInstance().clear();
        ChatClientDelegateImpl.getInstance().setAuditCallback(null);
    }
}
