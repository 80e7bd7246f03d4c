package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant of a meeting: its roster entry and where it stands in the meeting.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final SessionRoster sessionRoster;
    private final MeetParticipantState state;

    public MeetParticipantImpl(SessionRoster sessionRoster, MeetParticipantState state) {
        this.sessionRoster = sessionRoster;
        this.state = state;
    }

    public SessionRoster getSessionRoster() {
        return sessionRoster;
    }

    @Override
    public MeetParticipantState getState() {
        return state;
    }
}
