package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.sdk2.meet.CallSession;

/**
 * Holds the audio call session of the app while an audio call is on.
 */
public class MXAudioCallManager {

    private static final MXAudioCallManager INSTANCE = new MXAudioCallManager();

    private CallSession callSession;

    public static MXAudioCallManager getInstance() {
        return INSTANCE;
    }

    /** The current audio call session, or null when no audio call is on. */
    public CallSession getCallSession() {
        return callSession;
    }

    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
    }
}
