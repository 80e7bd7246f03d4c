package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.timeline.TimelineFragment;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;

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

    /**
     * Shows the page, or a file's first page, in the device's viewer; a file with no page (one uploaded) opens as
     * itself, its original fetched into a local file; the modes of the chat's page view open it so.
     */
    public static void navigateToPageView(final Context context, BinderObject binder, EntityBase entity) {
        BinderPage page = entity instanceof BinderFile ? ((BinderFile) entity).getFirstPage() : (BinderPage) entity;
        BinderResource original = page == null && entity instanceof BinderFile
                ? ((BinderFile) entity).getOriginalResource() : null;
        if (page != null && !page.getUrl().isEmpty()) {
            UIDevice.openURL(context, page.getUrl());
        } else if (original != null) {
            original.download(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String requestId, String result) {
                    File file = new File(result);
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                    UIDevice.view(context, FileUriParser.fileToUri(context, file), type == null ? "*/*" : type);
                }

                @Override
                public void onError(String requestId, int error, String errorMessage) {
                    Log.e(TAG, "navigateToPageView: {} {}", error, errorMessage);
                }

                @Override
                public void onProgressUpdate(String requestId, long current, long max) {
                }
            });
        }
    }

    public static void navigateToCommentAtPageView(Activity activity, BinderObject binder, Object comment, EntityBase entity) {
        navigateToPageView(activity, binder, entity);
    }

    public static void navigateToAnnotationAtPageView(Activity activity, BinderObject binder, EntityBase entity, boolean edit) {
        navigateToPageView(activity, binder, entity);
    }

    public static void navigateToEditAtPageView(Activity activity, BinderObject binder, EntityBase entity, boolean edit) {
        navigateToPageView(activity, binder, entity);
    }

    public static void navigateToAutoRecordingAtPageView(Activity activity, BinderObject binder, EntityBase entity) {
        navigateToPageView(activity, binder, entity);
    }

    /** Shows the document to sign. */
    public static void navigateToViewSignAtFile(Context context, BinderObject binder, SignatureFile file, boolean sign) {
        navigateToPageView(context, binder, file);
    }

    /** Opens the thread of the feed: its chat, scrolled to the feed. */
    public static void navigateToFlow(Activity activity, BinderFeed feed, boolean showKeyboard) {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.objectId = SdkFactory.getBinderSdk().getCurrentUserId();
        binderVO.itemId = feed.getBinderId();
        BinderFeedVO feedVO = new BinderFeedVO();
        feedVO.copyFrom(feed);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        UIDevice.showAdaptiveUI(activity, getActivity(ACTIVITY_FRAGMENT_HOST), ChatFragment.class, args);
    }

    /** Opens the timeline, the signed-in user's binders; the arguments may be null. */
    public static void navigateToTimeline(Context context, Bundle args) {
        UIDevice.showAdaptiveUI(context, MXStackActivity.class, TimelineFragment.class, args);
    }
}
