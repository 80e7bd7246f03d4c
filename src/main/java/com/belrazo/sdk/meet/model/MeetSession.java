package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The linked user's presence in a running meeting.
 */
public interface MeetSession {

    /**
     * The states of the session's connection while it reconnects.
     */
    enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    /**
     * Ends the meeting (as its host) or leaves it; the callback (may be null) gets the meet id.
     */
    void endOrLeaveMeet(ApiCallback<String> callback);

    void cleanup();
}
