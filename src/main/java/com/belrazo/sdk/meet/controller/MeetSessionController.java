/*
 * Only declares the controller's contract. The host gets a support-library Fragment for the screen
 * and the MeetSession it runs over, and passes in a MeetSessionConfig. For each user action it can
 * register one ActionListener.
 */
package com.belrazo.sdk.meet.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Builds a meeting's screen and lets the host app configure it and take over its actions.
 */
public interface MeetSessionController {
    Fragment createMeetFragment();

    MeetSession getMeetSession();

    void setMeetSessionConfig(MeetSessionConfig meetSessionConfig);

    void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener);

    /**
     * Unlike the Void listeners, this one is handed a User, the member the action concerns.
     */
    void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener);

    void setEndOrLeaveMeetActionListener(ActionListener<Void> endOrLeaveMeetActionListener);

    void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener);

    void setSwitchToFloatingViewActionListener(ActionListener<Void> switchToFloatingViewActionListener);

    void setAddSharingFilesActionListener(ActionListener<Void> addSharingFilesActionListener);

    /**
     * The listener is handed an ApiCallback<Boolean> rather than a plain value, so the host
     * answers the step later through that callback.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener);

    void cleanup();
}
