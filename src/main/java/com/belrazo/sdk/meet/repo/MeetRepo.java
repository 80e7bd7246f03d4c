package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Access to the linked user's meetings.
 */
public interface MeetRepo {

    /** The user's session in the meet that runs now (to pass to createMeetSessionController), or null. */
    MeetSession getLiveMeetSession();
}
