/*
 * Base for a call session backed by a meet session: it tracks whether the call is still active,
 * whether a hangup is underway and whether the meet is reconnecting, and gives subclasses
 * participant counts. Reconnect states arrive through onEvent, either directly as an EventListener
 * or through onSubscribeMeetEvent, which maps bus event ids to those states. A notifyMeetStarted
 * that arrives during a reconnect is deferred as a callback that the next RECONNECTED state runs.
 * A timer started by subclasses calls onTimeout after 90 seconds, and release stops it and cleans
 * up and drops the meet session.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMeetCallSession implements EventListener<MeetSession.ReconnectState>, CallSession {

    private static final String logTag = AbstractMeetCallSession.class.getSimpleName();
    protected CallSession.Listener stateListener;

    protected MeetSession meetSession;
    /**
     * True from construction; set to false by a completed notifyMeetStarted and by markHungUp,
     * after which notifyMeetStarted and endMeetIfAlone do nothing.
     */
    private boolean inCall;
    protected boolean hungUp;
    protected boolean hangingUp; //in hanging up progress

    private Timer callTimer;
    private TimerTask callTimerTask;

    protected boolean reconnecting;
    protected Runnable reconnectCallback;

    public AbstractMeetCallSession(MeetSession session) {
        meetSession = session;
        inCall = true;
    }

    @Override
    public void setListener(CallSession.Listener listener) {
        stateListener = listener;

        // A null listener releases the session; a non-null one triggers notifyMeetStarted at once
        // when more than two participants have joined, e.g. three joined gives 3 > 2.
        if (stateListener == null) {
            release();
        } else {
            int count = countJoinedParticipants();
            if (count > 2) {
                notifyMeetStarted();
            }
        }
    }

    @Override
    public User getPeerUser() {
        if (meetSession == null) {
            return null;
        }

        // Returns the first participant whose roster is not the local user; each participant must
        // be a MeetParticipantImpl for the cast, and null is returned when none qualifies.
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                SessionRoster roster = ((MeetParticipantImpl) p).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    return new UserImpl(roster);
                }
            }
        }

        return null;
    }

    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(logTag, "checkReconnecting: reconnecting...");
            // Only the latest deferred start is kept; a second call while reconnecting replaces
            // this Runnable.
            reconnectCallback = new Runnable() {
                @Override
                public void run() {
                    AbstractMeetCallSession.this.notifyMeetStarted();
                }
            };
            return true;
        }

        return false;
    }

    protected void notifyMeetStarted() {
        Log.i(logTag, "notifyMeetStarted: mIsCall={}", isInCall());

        if (!isInCall()) {
            Log.w(logTag, "notifyMeetStarted: not in call");
            return;
        }

        if (checkReconnecting()) {
            return;
        }

        // Reached only when in call and not reconnecting: the pending callback is dropped and
        // inCall becomes false, so any later call returns at the first check.
        reconnectCallback = null;
        inCall = false;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState data) {
        switch (data) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
            case RECONNECTED:
                reconnecting = false;
                // The deferred start runs only on RECONNECTED; failure or timeout clear the
                // reconnecting flag but leave the callback stored until a later RECONNECTED runs
                // it or a completed notifyMeetStarted drops it.
                if (reconnectCallback != null) {
                    reconnectCallback.run();
                    reconnectCallback = null;
                }
                break;
            case RECONNECTING:
                reconnecting = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void hangup(ApiCallback<String> apiCallback) {
        Log.i(logTag, "hangup() called with listener = {}", apiCallback);

        // Without a session the caller is still given onCompleted, with a null result, before
        // returning.
        if (meetSession == null) {
            Log.w(logTag, "hangup: invalid meet session");
            if (null != apiCallback)
                apiCallback.onCompleted(null);
            return;
        }

        hangingUp = true;

        meetSession.endOrLeaveMeet(apiCallback);
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    protected boolean endMeetIfAlone() {
        if (meetSession != null && inCall) {
            int total = countJoinedParticipants();
            // Ends the meet when fewer than two participants have joined, e.g. one joined gives 1
            // < 2, unless a hangup has set hangingUp; no callback is passed.
            if (total < 2 && !hangingUp) {
                meetSession.endOrLeaveMeet(null);
                return true;
            }
        }

        return false;
    }

    protected int countJoinedParticipants() {
        if (meetSession == null) {
            return 0;
        }

        int total = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                if (p.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    total++;
                }
            }
        }

        return total;
    }

    protected int countParticipants() {
        if (meetSession == null) {
            return 0;
        }

        int total = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            total = participants.size();
        }

        return total;
    }


    public void onSubscribeMeetEvent(MxMeetBusProvider.MeetSelfEvent evt) {
        int id = evt.getId();
        // Ids not listed here are ignored; one id goes to the subclass's onSelfJoined and the
        // others become reconnect states handled by onEvent.
        switch (id) {
            case 257:
                onSelfJoined();
                break;
            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
            default:
                break;
        }
    }

    public abstract void onSelfJoined();

    protected void startTimer() {
        scheduleTimeout();
    }

    protected void release() {
        stopTimer();
        // Cleans up the session and sets it to null, so a later hangup takes the no-session path
        // and both counts return zero.
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }
        reconnecting = false;
    }

    private void scheduleTimeout() {
        Log.i(logTag, "startTimer()");

        if (callTimer == null) {
            // One timer and one task are reused. A TimerTask that has already been scheduled
            // cannot be scheduled again, so stopTimer must run before each reschedule.
            callTimer = new Timer("call_session_timer");
        }

        if (callTimerTask == null) {
            callTimerTask = new TimerTask() {
                @Override
                public void run() {
                    stopTimer();
                    onTimeout();
                }
            };
        }

        // First run after 90 000 ms with the same period, but the task stops the timer on its
        // first run, so onTimeout fires once per schedule.
        callTimer.schedule(callTimerTask, 90 * 1000, 90 * 1000);
    }

    protected abstract void onTimeout();

    private void stopTimer() {
        Log.i(logTag, "stopTimer()");

        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }

        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }
    }

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void markHungUp() {
        hungUp = true;
        inCall = false;
    }
}
