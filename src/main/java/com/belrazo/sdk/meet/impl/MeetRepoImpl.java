package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;

/**
 * The SDK's repository of the linked user's meetings.
 */
public class MeetRepoImpl implements MeetRepo {

    @Override
    public MeetSession getLiveMeetSession() {
        return LiveMeetManager.getInst().getMeetSession();
    }
}
