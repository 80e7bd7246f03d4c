package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.util.Log;

/**
 * The live meet of the app: which meet runs now, and leaving it.
 */
public class LiveMeetManager {

    private static final String TAG = "LiveMeetManager";
    private static final LiveMeetManager INSTANCE = new LiveMeetManager();

    private String meetId;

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

    /** Leaves the live meet and forgets it; the callback (may be null) then hears of it. */
    public void leaveOrEndMeet(ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: meetId={}", meetId);
        meetId = null;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
