package com.belrazo.meetsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not the real meeting media engine): keeps which meets run and, for each, its participants and where
 * each stands (joined, left, reconnecting), in join order. It carries no audio or video. Calls answer synchronously
 * on the caller's thread; listeners hear each change of a meet's participants.
 */
public class MxMeetSdk {

    /** Where a participant stands. */
    public static final int JOINED = 1;
    public static final int LEFT = 2;
    public static final int RECONNECTING = 3;

    /** Error codes: no such running meet, or the meet is already running. */
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_CONFLICT = 409;

    /** Hears that the participants of a meet changed (someone joined, left or reconnects, or the meet ended). */
    public interface Listener {
        void onParticipantsChanged(String meetId);
    }

    private static final MxMeetSdk INSTANCE = new MxMeetSdk();

    private final Map<String, Map<String, Integer>> meets = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public static MxMeetSdk getInstance() {
        return INSTANCE;
    }

    /** Starts the meet with its host joined; refused when it already runs. */
    public void startMeet(String meetId, String hostUserId, ApiCallback<Void> callback) {
        if (meets.containsKey(meetId)) {
            callback.onFailed(new SessionError(ERROR_CONFLICT, "meet " + meetId + " already runs"));
            return;
        }
        meets.put(meetId, new LinkedHashMap<String, Integer>());
        setState(meetId, hostUserId, JOINED);
        callback.onCompleted(null);
    }

    /** Joins the user to the running meet (again, after leaving); refused when the meet does not run. */
    public void joinMeet(String meetId, String userId, ApiCallback<Void> callback) {
        if (!meets.containsKey(meetId)) {
            callback.onFailed(new SessionError(ERROR_NOT_FOUND, "meet " + meetId + " does not run"));
            return;
        }
        setState(meetId, userId, JOINED);
        callback.onCompleted(null);
    }

    /** The user leaves the running meet; the meet goes on for the others. */
    public void leaveMeet(String meetId, String userId, ApiCallback<Void> callback) {
        if (!meets.containsKey(meetId) || !meets.get(meetId).containsKey(userId)) {
            callback.onFailed(new SessionError(ERROR_NOT_FOUND, userId + " is not in meet " + meetId));
            return;
        }
        setState(meetId, userId, LEFT);
        callback.onCompleted(null);
    }

    /** Ends the meet for everyone. */
    public void endMeet(String meetId, ApiCallback<Void> callback) {
        if (meets.remove(meetId) == null) {
            callback.onFailed(new SessionError(ERROR_NOT_FOUND, "meet " + meetId + " does not run"));
            return;
        }
        changed(meetId);
        callback.onCompleted(null);
    }

    /** The joined user's connection drops (reconnecting) or comes back (joined again). */
    public void setReconnecting(String meetId, String userId, boolean reconnecting) {
        if (meets.containsKey(meetId) && meets.get(meetId).containsKey(userId)) {
            setState(meetId, userId, reconnecting ? RECONNECTING : JOINED);
        }
    }

    public boolean isRunning(String meetId) {
        return meets.containsKey(meetId);
    }

    /** The users who have been in the running meet, in join order; empty when it does not run. */
    public List<String> getParticipants(String meetId) {
        Map<String, Integer> participants = meets.get(meetId);
        return participants == null ? new ArrayList<String>() : new ArrayList<>(participants.keySet());
    }

    /** Where the user stands in the running meet: JOINED, LEFT or RECONNECTING; 0 when not in it. */
    public int getState(String meetId, String userId) {
        Map<String, Integer> participants = meets.get(meetId);
        Integer state = participants == null ? null : participants.get(userId);
        return state == null ? 0 : state;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void setState(String meetId, String userId, int state) {
        meets.get(meetId).put(userId, state);
        changed(meetId);
    }

    private void changed(String meetId) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onParticipantsChanged(meetId);
        }
    }
}
