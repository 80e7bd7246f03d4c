package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * The live meet of the app: which meet runs now, and leaving it.
 */
public class LiveMeetManager {

    private static final String TAG = "LiveMeetManager";
    private static final LiveMeetManager INSTANCE = new LiveMeetManager();

    private String meetId;

    /** Hears how joining a meet went. */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errCode, String errMsg);

        void onPersonalRoomJoined(RoomStatus status);
    }

    /** Hears how starting a scheduled meet went. */
    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errCode, String errMsg);
    }

    /** The state of the user's personal meeting room once joined. */
    public enum RoomStatus {
        WAITING, STARTED
    }

    public static LiveMeetManager getInst() {
        return INSTANCE;
    }

    /** Whether a meet is live. */
    public static boolean isMeetInProgress() {
        return INSTANCE.meetId != null;
    }

    /** The id of the live meet, or null when none. */
    public String getMeetId() {
        return meetId;
    }

    /**
     * Joins the started meet with the session key (the meet binder's "session_key"); the options are the meet
     * screen's (the chat passes none).
     */
    public void joinMeet(String sessionKey, OnMeetJoinCallback callback, Object options) {
        String binderId = findMeet(sessionKey);
        if (binderId == null || !Boolean.TRUE.equals(SdkFactory.getBinderSdk().getProperty(binderId, "meet_started"))) {
            callback.onMeetJoinFailed(MxBinderSdk.ERROR_NOT_FOUND, "no started meet " + sessionKey);
            return;
        }
        meetId = sessionKey;
        callback.onMeetJoined(sessionKey);
    }

    /** Starts the scheduled meet of the binder, which the user must own; the other arguments are the meet screen's. */
    public void startScheduledMeet(UserBinder meet, Object invitees, OnMeetStartCallback callback, Object options) {
        if (meet == null || findMeet(meet.getSessionKey()) == null || !meet.isOwner()) {
            callback.onMeetStartFailed(MxBinderSdk.ERROR_UNAUTHORIZED, "cannot start the meet");
            return;
        }
        SdkFactory.getBinderSdk().updateObject(meet.getBinderId(), Collections.singletonMap("meet_started", true));
        meetId = meet.getSessionKey();
        callback.onMeetStarted(meetId);
    }

    private static String findMeet(String sessionKey) {
        List<String> ids = SdkFactory.getBinderSdk().findObjects(MxBinderSdk.TYPE_BINDER, "session_key", sessionKey);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Leaves the live meet and forgets it; the callback (may be null) then hears of it. */
    public void leaveOrEndMeet(ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: meetId={}", meetId);
        meetId = null;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
