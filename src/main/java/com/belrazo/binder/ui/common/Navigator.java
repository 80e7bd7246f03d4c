package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.timeline.TimelineFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Maps the screen codes the code uses to their activities.
 */
public class Navigator {

    private static final String TAG = "Navigator";

    /** Code of the activity that hosts any one fragment. */
    public static final int ACTIVITY_FRAGMENT_HOST = 8;

    /** Code of the activity that invites members: it picks them, or takes their emails for a new team. */
    public static final int ACTIVITY_INVITE = 3;

    public static Class<?> getActivity(int code) {
        if (code == ACTIVITY_FRAGMENT_HOST) {
            return MXStackActivity.class;
        }
        if (code == ACTIVITY_INVITE) {
            return InviteMembersActivity.class;
        }
        throw new IllegalArgumentException("no activity for code " + code);
    }

    /** Shows the meet screen; with no arguments for a meet that starts now. */
    public static void navigateToMeet(Context context, Bundle args) {
        UIDevice.showAdaptiveUI(context, getActivity(ACTIVITY_FRAGMENT_HOST), LiveMeetFragment.class, args);
    }

    /** Shows the audio-call screen of the meet's call; the arguments name the peer ("call_peer_user"). */
    public static void navigateToAudioCall(Context context, Meet meet, Bundle args) {
        Log.i(TAG, "navigateToAudioCall: meet {}", meet.getID());
        UIDevice.showAdaptiveUI(context, getActivity(ACTIVITY_FRAGMENT_HOST), AudioCallFragment.class, args);
    }

    /** Opens the 1:1 chat with the invitee in the chat screen, creating the chat on the server when there is none. */
    public static void navigateToNewPrivateChat(final Context context, InviteesVO invitees) {
        MyProfileInteractorImpl.getInstance().openPrivateChat(invitees, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                UserBinderVO vo = new UserBinderVO();
                vo.copyFrom(binder);
                Bundle args = new Bundle();
                args.putParcelable("UserBinderVO", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(context, getActivity(ACTIVITY_FRAGMENT_HOST), BinderFragment.class, args);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "navigateToNewPrivateChat: {} {}", errorCode, message);
            }
        });
    }

    /**
     * After a sign-out the screens of the signed-out user close; the embedding app shows its own login.
     */
    public static void navigateToLoginAfterSignedOut(Activity activity, Object unused) {
        Log.i(TAG, "navigateToLoginAfterSignedOut: closing {}", activity);
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /** Opens the timeline, the signed-in user's binders; the arguments may be null. */
    public static void navigateToTimeline(Context context, Bundle args) {
        UIDevice.showAdaptiveUI(context, MXStackActivity.class, TimelineFragment.class, args);
    }
}
