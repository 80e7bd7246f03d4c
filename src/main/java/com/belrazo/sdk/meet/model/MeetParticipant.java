package com.belrazo.sdk.meet.model;

/**
 * A participant of a meeting.
 */
public interface MeetParticipant {

    /**
     * Where a participant stands in the meeting.
     */
    enum MeetParticipantState {
        INVITED,
        JOINED,
        LEFT
    }

    MeetParticipantState getState();
}
