package com.belrazo.binder.ui.call.mxaudio;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

/**
 * Holds the audio call session of the app while an audio call is on, and starts the voice calls the screens ask
 * for on the app's bus (event 198, its source the member to call).
 */
public class MXAudioCallManager {

    private static final String TAG = "MXAudioCallManager";
    private static final MXAudioCallManager INSTANCE = new MXAudioCallManager();

    private CallSession callSession;
    private boolean listening;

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

    /** Starts hearing the voice calls the screens ask for on the app's bus (once). */
    public void listen() {
        if (!listening) {
            listening = true;
            BusProvider.getInstance().register(this);
        }
    }

    /** Calls the member of event 198 and shows the audio-call screen with the member as the peer. */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() != 198 || !(event.getSource() instanceof BinderMember)) {
            return;
        }
        final BinderMember peer = (BinderMember) event.getSource();
        LiveMeetManager.getInst().startAudioCall(peer, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                setCallSession(session);
                Bundle data = new Bundle();
                data.putParcelable("call_peer_user", new UserImpl(peer));
                Navigator.navigateToAudioCall(ApplicationDelegate.getContext(), session.getMeetSession().getMeet(), data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "voice call to {} failed: {} {}", peer.getUserId(), errorCode, errorMsg);
            }
        });
    }
}
