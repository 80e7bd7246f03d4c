package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The linked user's session in one meeting, with the participants it keeps.
 */
public class MeetSessionImpl implements MeetSession {
    private static final String TAG = "MeetSessionImpl";

    private final Meet meet;
    private final List<MeetParticipant> participants = new ArrayList<>();
    private boolean released;

    public MeetSessionImpl(Meet meet) {
        this.meet = meet;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    /**
     * Everyone who has been in the meeting, in join order, as the meeting engine has them now; none once the
     * session is let go.
     */
    @Override
    public List<MeetParticipant> getParticipants() {
        participants.clear();
        if (!released) {
            for (String userId : MxMeetSdk.getInstance().getParticipants(meet.getID())) {
                participants.add(new MeetParticipantImpl(EntityBase.wrap(meet.getID(), userId, SessionRoster.class)));
            }
        }
        return participants;
    }

    @Override
    public void endOrLeaveMeet(final ApiCallback<String> callback) {
        Log.i(TAG, "endOrLeaveMeet: meetId={}", meet.getID());
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(meet.getID());
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "endOrLeaveMeet: failed with {}", error);
                if (callback != null) {
                    int code = ErrorCodeUtils.SDK_ERROR_UNKNOWN;
                    callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                }
            }
        });
    }

    /**
     * Re-syncs with the live meeting before the session is reused: once this meeting is no longer
     * the live one, it has no participants left.
     */
    public void checkup() {
        String liveMeetId = LiveMeetManager.getInst().getMeetId();
        if (liveMeetId == null || !liveMeetId.equals(meet.getID())) {
            Log.i(TAG, "checkup: meet {} is not live (live meet {}), dropping its participants", meet.getID(), liveMeetId);
            released = true;
        }
    }

    /**
     * Lets go of what the session holds.
     */
    @Override
    public void cleanup() {
        released = true;
    }
}
