/*
 * Holds the UI hooks an app attaches to a live meet session: a set of action listeners and an
 * optional session config, stored by setters and read back through public getters. The constructor
 * registers the controller in ActionListenerManager under the meet's id with the key
 * "MeetSessionController", and cleanup clears every hook and removes that registration, but does
 * nothing at all while LiveMeetManager reports a meet in progress. createMeetFragment picks the
 * screen for the session, returning an audio-call fragment when an audio call session exists.
 */
package com.belrazo.sdk.meet.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {
    private static final String logTag = MeetSessionControllerImpl.class.getSimpleName();

    /**
     * Fixed at construction and may be null; createMeetFragment, cleanup and checkup each check
     * for null before using it.
     */
    private final MeetSession meetSession;
    private ActionListener<Void> inviteMemberListener;
    private ActionListener<User> memberProfileListener;
    private ActionListener<Void> endOrLeaveMeetListener;
    private ActionListener<Void> switchToNormalViewListener;
    private ActionListener<Void> switchToFloatingViewListener;
    private ActionListener<Void> addSharingFilesListener;
    private ActionListener<Void> moreFilesListener;
    /**
     * Null until set; the getter then returns a new default config instead of null.
     */
    private MeetSessionConfig meetSessionConfig;
    /**
     * Unlike the other hooks, the value passed to this listener is an ApiCallback<Boolean> rather
     * than Void or User.
     */
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthListener;

    public MeetSessionControllerImpl(MeetSession session) {
        meetSession = session;
        if (meetSession != null) {
            // Registered under the id of the session's own meet, and only when a session exists.
            // A null session leaves nothing registered.
            ActionListenerManager.getInstance().putObject(meetSession.getMeet().getID(),
                    "MeetSessionController", this);
        }
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(logTag, "createMeetFragment() called");

        // With no session there is nothing to show, so the caller receives null instead of a
        // fragment.
        if (meetSession == null) {
            Log.e(logTag, "meetSession can not be null, maybe you create MeetSessionController with null!!!");
            return null;
        }

        // The choice is made from the audio call manager's shared state, not from this session:
        // any current audio call session yields an AudioCallFragment, otherwise a
        // LiveMeetFragment.
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            Log.i(logTag, "createMeetFragment: it is audio call");
            return new AudioCallFragment();
        }

        return new LiveMeetFragment();
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        this.meetSessionConfig = meetSessionConfig;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        inviteMemberListener = inviteMemberActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener) {
        memberProfileListener = memberProfileActionListener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> endOrLeaveMeetActionListener) {
        endOrLeaveMeetListener = endOrLeaveMeetActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener) {
        switchToNormalViewListener = switchToNormalViewActionListener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> switchToFloatingViewActionListener) {
        switchToFloatingViewListener = switchToFloatingViewActionListener;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> addSharingFilesActionListener) {
        addSharingFilesListener = addSharingFilesActionListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener) {
        twoFactorAuthListener = actionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        moreFilesListener = moreFilesActionListener;
    }

    @Override
    public void cleanup() {
        // While a meet is in progress cleanup returns without touching anything, so all listeners
        // and the registration stay in place until cleanup is called again after the meet ends.
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        // Each hook is cleared through its own setter, which here amounts to assigning null to the
        // field.
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setMoreFilesActionListener(null);
        if (meetSession != null) {
            // Unregisters using the id of the held session's meet, the id used at registration.
            ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(), "MeetSessionController");
        }
    }

    /**
     * Forwards to the session, which must be a MeetSessionImpl for the cast to succeed; does
     * nothing when no session was given.
     */
    public void checkup() {
        if (meetSession != null) {
            ((MeetSessionImpl)meetSession).checkup();
        }
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberListener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewListener;
    }

    /**
     * Never returns null: with no config set, a new default MeetSessionConfig is created on every
     * call, so changes made to that returned object are not kept.
     */
    public MeetSessionConfig getMeetSessionConfig() {
        if (meetSessionConfig == null) {
            return new MeetSessionConfig();
        }
        return meetSessionConfig;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesListener;
    }
}
