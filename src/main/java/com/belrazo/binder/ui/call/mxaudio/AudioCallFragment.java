/*
 * Screen of an ongoing audio call, fed by the session MXAudioCallManager holds: it names the peer,
 * runs a mm:ss timer on the main thread and hangs up on tap. The session's listener callbacks
 * start the timer and close the screen, and onDestroyView stops the timer.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;

import java.util.Locale;

/**
 * The screen of the audio call: the peer (the "call_peer_user" argument, else the call's peer), "Calling…" until
 * the peer is in and then the call time, and hanging up (the host app's end-or-leave listener takes it over where
 * set). It closes when the call ends.
 */
public class AudioCallFragment extends MXFragment implements View.OnClickListener, CallSession.Listener {

    /**
     * The handler is tied to the main looper, so tick updates the TextView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CallSession callSession;
    private TextView timeText;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startedAt;
            long seconds = elapsed / 1000;
            timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // The delay runs to the next whole second of elapsed time: at 61250 ms the text shows
            // 01:01 and the next tick comes 750 ms later, so the display does not drift.
            handler.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    public AudioCallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_audio_call, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callSession = MXAudioCallManager.getInstance().getCallSession();
        // Without a session there is nothing to show, so the screen closes at once and nothing
        // else is set up.
        if (callSession == null) {
            UIDevice.destroyAdaptiveUI(getActivity());
            return;
        }
        // A peer passed in the arguments wins over the session's peer; if both are null, the name
        // text stays as the layout has it.
        User peer = getArguments() == null ? null : (User) getArguments().getParcelable("call_peer_user");
        if (peer == null) {
            peer = callSession.getPeerUser();
        }
        if (peer != null) {
            ((TextView) view.findViewById(R.id.call_peer_name)).setText(((UserImpl) peer).getName());
        }
        timeText = (TextView) view.findViewById(R.id.call_time);
        view.findViewById(R.id.btn_hang_up).setOnClickListener(this);
        // The listener is registered only after timeText is found, since the timer callbacks write
        // to it.
        callSession.setListener(this);
        if (!callSession.isInCall()) {
            onMeetStarted();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ticking so it does not keep writing to a view that is gone.
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    @Override
    public void onMeetStarted() {
        // startedAt is overwritten on each call, so the timer counts from the latest start.
        startedAt = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    @Override
    public void onMeetEnded() {
        handler.removeCallbacks(tick);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        MeetSessionControllerImpl controller = LiveMeetFragment.controller();
        // A listener set by the host replaces the plain hang-up; with no controller or no
        // listener, the session hangs up itself.
        ActionListener<Void> listener = controller == null ? null : controller.getEndOrLeaveMeetActionListener();
        if (listener != null) {
            listener.onAction(v, null);
        } else {
            callSession.hangup(null);
        }
    }
}
