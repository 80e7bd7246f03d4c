package com.belrazo.sdk2.meet;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

/**
 * The app's audio call: a one-to-one call run as a meet. Once the user is in, it waits 90 s for the peer and hangs
 * up when nobody answers; it tells its listener when the peer is in (the call started) and when the call ends, and
 * hangs up when the user is left alone in the call.
 */
public class AudioCallSession extends AbstractMeetCallSession implements MxMeetSdk.Listener {

    private static final String TAG = "AudioCallSession";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String meetId;
    private boolean subscribed;

    public AudioCallSession(MeetSession session) {
        super(session);
        meetId = session.getMeet().getID();
        MxMeetBusProvider.getInstance().register(this);
        MxMeetSdk.getInstance().addListener(this);
        subscribed = true;
    }

    /** The meet bus finds handlers on the subscribing class only, so the base class's handler is subscribed here. */
    @Subscribe
    public void onMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }

    /** The call starts when the peer is in already, else the no-answer timer runs. */
    @Override
    public void onSelfJoined() {
        if (countJoinedParticipants() >= 2) {
            notifyMeetStarted();
        } else {
            startTimer();
        }
    }

    /** Runs on the timer's thread: hangs up on the main thread when the peer still has not answered. */
    @Override
    protected void onTimeout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInCall() && countJoinedParticipants() < 2) {
                    Log.i(TAG, "onTimeout: nobody answered, hanging up");
                    hangup(null);
                }
            }
        });
    }

    @Override
    protected void notifyMeetStarted() {
        boolean calling = isInCall();
        super.notifyMeetStarted();
        if (calling && !isInCall() && stateListener != null) {
            stateListener.onMeetStarted();
        }
    }

    /** The peer in makes the call start; the peer gone leaves the user alone, which ends the call. */
    @Override
    public void onParticipantsChanged(String changedMeetId) {
        if (meetSession == null || !meetId.equals(changedMeetId)) {
            return;
        }
        if (countJoinedParticipants() >= 2) {
            notifyMeetStarted();
        } else if (countParticipants() >= 2 && !endMeetIfAlone() && !hangingUp) {
            hangup(null);
        }
    }

    @Override
    public void markHungUp() {
        super.markHungUp();
        if (stateListener != null) {
            stateListener.onMeetEnded();
        }
    }

    @Override
    protected void release() {
        super.release();
        if (subscribed) {
            subscribed = false;
            MxMeetBusProvider.getInstance().unregister(this);
            MxMeetSdk.getInstance().removeListener(this);
        }
    }
}
