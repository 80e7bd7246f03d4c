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
        /** The peer is in: the call started. */
        void onMeetStarted();

        /** The call ended: hung up, unanswered, or the user was left alone in it. */
        void onMeetEnded();
    }

    void setListener(Listener listener);

    User getPeerUser();

    void hangup(ApiCallback<String> apiCallback);

    MeetSession getMeetSession();

    boolean isInCall();

    void markHungUp();
}
