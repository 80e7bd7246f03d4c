package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;

/**
 * A meeting, over the binder that holds it.
 */
public class MeetImpl implements Meet {
    private final UserBinder userBinder;

    public MeetImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    /** The meet's id: the session key the meet runs under, as LiveMeetManager names the live meet. */
    @Override
    public String getID() {
        return userBinder.getSessionKey();
    }

    @Override
    public MeetDetail getMeetDetail() {
        return new MeetDetailImpl(this);
    }
}
