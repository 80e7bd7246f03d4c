package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant of a meeting: its roster entry, which tells where it stands in the meeting now.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final SessionRoster sessionRoster;

    public MeetParticipantImpl(SessionRoster sessionRoster) {
        this.sessionRoster = sessionRoster;
    }

    public SessionRoster getSessionRoster() {
        return sessionRoster;
    }

    /** A participant who reconnects is still joined. */
    @Override
    public MeetParticipantState getState() {
        return sessionRoster.hasLeft() ? MeetParticipantState.LEFT : MeetParticipantState.JOINED;
    }
}
