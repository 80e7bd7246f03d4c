package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * A one-to-one call, run as a meeting.
 */
public interface CallSession {

    /**
     * Hears the call's state changes.
     */
    interface Listener {
    }

    void setListener(Listener listener);

    User getPeerUser();

    void hangup(ApiCallback<String> apiCallback);

    MeetSession getMeetSession();

    boolean isInCall();

    void markHungUp();
}
