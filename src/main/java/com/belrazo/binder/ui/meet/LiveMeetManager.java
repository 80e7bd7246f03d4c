package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AudioCallSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The live meet of the app: joining, starting and leaving meets and audio calls on the meeting engine, which meet
 * runs now and its session. The server holds each meet as a binder ("is_meet", "session_key", "meet_started",
 * the meet times, and "missed_call" for an audio call that ended with nobody answering); the engine runs it under
 * its session key. The user's own reconnects are posted on MxMeetBusProvider as self events (265 reconnecting,
 * 264 reconnected), and 257 once the user is in a call.
 */
public class LiveMeetManager implements MxMeetSdk.Listener {

    private static final String TAG = "LiveMeetManager";
    private static final LiveMeetManager INSTANCE = new LiveMeetManager();

    private String meetId;
    private MeetSessionImpl meetSession;
    private boolean reconnecting;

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

    private LiveMeetManager() {
        MxMeetSdk.getInstance().addListener(this);
    }

    public static LiveMeetManager getInst() {
        return INSTANCE;
    }

    /** Whether a meet is live. */
    public static boolean isMeetInProgress() {
        return INSTANCE.meetId != null;
    }

    /** Whether the meet with this session key is the live one. */
    public static boolean isMeetRunning(String sessionKey) {
        return sessionKey != null && sessionKey.equals(INSTANCE.meetId);
    }

    /** The id of the live meet (its session key), or null when none. */
    public String getMeetId() {
        return meetId;
    }

    /** The user's session in the live meet, or null when none. */
    public MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * Joins the started meet with the session key (the meet binder's "session_key"); the options are the meet
     * screen's (the chat passes none). A meet that does not run is refused with the engine's code.
     */
    public void joinMeet(final String sessionKey, final OnMeetJoinCallback callback, Object options) {
        final String binderId = findMeet(sessionKey);
        if (binderId == null) {
            callback.onMeetJoinFailed(MxBinderSdk.ERROR_NOT_FOUND, "no meet " + sessionKey);
            return;
        }
        MxMeetSdk.getInstance().joinMeet(sessionKey, me(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                live(sessionKey, binderId);
                callback.onMeetJoined(sessionKey);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinMeet: {} refused: {}", sessionKey, error);
                callback.onMeetJoinFailed(error.getCode(), error.getMessage());
            }
        });
    }

    /** Starts the scheduled meet of the binder, which the user must own; the other arguments are the meet screen's. */
    public void startScheduledMeet(final UserBinder meet, Object invitees, final OnMeetStartCallback callback,
                                   Object options) {
        if (meet == null || findMeet(meet.getSessionKey()) == null || !meet.isOwner()) {
            callback.onMeetStartFailed(MxBinderSdk.ERROR_UNAUTHORIZED, "cannot start the meet");
            return;
        }
        MxMeetSdk.getInstance().startMeet(meet.getSessionKey(), me(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                record(meet.getBinderId(), true);
                live(meet.getSessionKey(), meet.getBinderId());
                callback.onMeetStarted(meetId);
            }

            @Override
            public void onFailed(SessionError error) {
                callback.onMeetStartFailed(error.getCode(), error.getMessage());
            }
        });
    }

    /** Joins the audio call of the meet; the call session is handed on once the user is in. */
    public void joinAudioCall(Meet meet, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        joinMeet(meet.getID(), new OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                callback.onCompleted(newCallSession());
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                int code = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            }

            @Override
            public void onPersonalRoomJoined(RoomStatus status) {
            }
        }, null);
    }

    /**
     * Calls the member: a new audio-call meet of the user's, with the member invited, starts with the user in it;
     * the call session is handed on then. Refused while another meet is live.
     */
    public void startAudioCall(BinderMember peer, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        MxBinderSdk server = SdkFactory.getBinderSdk();
        String me = me();
        if (isMeetInProgress() || me == null || peer == null || peer.getUserId() == null) {
            callback.onError(ErrorCodeUtils.SDK_ERROR_CONFLICT,
                    ErrorCodeUtils.convertToSDKErrorMessage(ErrorCodeUtils.SDK_ERROR_CONFLICT));
            return;
        }
        String binderId = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", peer.getName(),
                "owner_id", me, "is_meet", true, "is_uc_meet", true, "session_key", UUID.randomUUID().toString()));
        server.createObject(MxBinderSdk.TYPE_MEMBER, binderId, props("user_id", me, "access_type", BinderMember.ACCESS_OWNER));
        server.createObject(MxBinderSdk.TYPE_MEMBER, binderId,
                props("user_id", peer.getUserId(), "access_type", BinderMember.ACCESS_EDITOR));
        startScheduledMeet(EntityBase.wrap(me, binderId, UserBinder.class), null, new OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                callback.onCompleted(newCallSession());
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                int code = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            }
        }, null);
    }

    /**
     * Ends the live meet when the user hosts it, else leaves it; then forgets it, and the callback (may be null)
     * hears of it. With no live meet the callback hears of success at once.
     */
    public void leaveOrEndMeet(final ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: meetId={}", meetId);
        if (meetId == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final UserBinder meet = ((MeetImpl) meetSession.getMeet()).getUserBinder();
        ApiCallback<Void> done = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                finish();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
        if (meet.isOwner()) {
            record(meet.getBinderId(), false);
            if (meet.isUCMeet() && MxMeetSdk.getInstance().getParticipants(meetId).size() < 2) {
                // nobody answered the call: it ends as a missed call
                SdkFactory.getBinderSdk().updateObject(meet.getBinderId(), props("missed_call", true));
            }
            MxMeetSdk.getInstance().endMeet(meetId, done);
        } else {
            MxMeetSdk.getInstance().leaveMeet(meetId, me(), done);
        }
    }

    /** Forgets the live meet once the user is out of it, and tells of the user's reconnects. */
    @Override
    public void onParticipantsChanged(String changedMeetId) {
        if (meetId == null || !meetId.equals(changedMeetId)) {
            return;
        }
        int state = MxMeetSdk.getInstance().getState(meetId, me());
        if (state == 0 || state == MxMeetSdk.LEFT) {
            finish();
        } else if ((state == MxMeetSdk.RECONNECTING) != reconnecting) {
            reconnecting = !reconnecting;
            MxMeetBusProvider.getInstance().post(new MxMeetBusProvider.MeetSelfEvent(reconnecting ? 265 : 264));
        }
    }

    private void live(String sessionKey, String binderId) {
        meetId = sessionKey;
        reconnecting = false;
        meetSession = new MeetSessionImpl(new MeetImpl(EntityBase.wrap(me(), binderId, UserBinder.class)));
    }

    /** A call session on the live meet; it hears that the user is in. */
    private CallSession newCallSession() {
        CallSession callSession = new AudioCallSession(meetSession);
        MxMeetBusProvider.getInstance().post(new MxMeetBusProvider.MeetSelfEvent(257));
        return callSession;
    }

    /** Lets go of the live meet, its session and its audio call, whose screen hears that the call ended. */
    private void finish() {
        if (meetId == null) {
            return;
        }
        meetId = null;
        meetSession.cleanup();
        meetSession = null;
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            MXAudioCallManager.getInstance().setCallSession(null);
            callSession.markHungUp();
            callSession.setListener(null);
        }
    }

    /** Records on the server that the meet started (now) or ended (now). */
    private static void record(String binderId, boolean started) {
        SdkFactory.getBinderSdk().updateObject(binderId, props("meet_started", started,
                started ? "meet_start_time" : "meet_end_time", System.currentTimeMillis()));
    }

    private static String me() {
        return SdkFactory.getBinderSdk().getCurrentUserId();
    }

    private static String findMeet(String sessionKey) {
        List<String> ids = SdkFactory.getBinderSdk().findObjects(MxBinderSdk.TYPE_BINDER, "session_key", sessionKey);
        return ids.isEmpty() ? null : ids.get(0);
    }

    private static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
