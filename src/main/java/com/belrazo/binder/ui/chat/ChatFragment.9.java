package com.belrazo.binder.ui.chat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import ezvcard.VCard;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import org.parceler.Parcels;

/**
 * Chat screen for a binder. Besides its own view, it is the single listener for list-item taps,
 * emoji picks, voice comments and the buttons of every dialog it shows.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    public static final String TAG = "chat_fragment";

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE;
    }

    private ImageView avatarView;
    private TextView titleView;
    private ImageButton voiceButton;
    private RelativeLayout inputBar;
    private int inputMode = 2;
    private Button sendButton;
    private BrandingImageButton sendButton2;

    private BrandingImageButton attachButton;
    private View recordView;
    private View cancelPanel;
    private EmojiconAutoMentionedTextView inputEditText;
    private LinearLayout commentPanel;
    private View footerView;
    private AlertDialogFragment alertDialog;
    private ListView chatListView;

    private FileImportFragment fileImportFragment;
    private ChatAdapter chatAdapter;

    private boolean isInitialized = false;
    private ConversationModelDelegate conversationDelegate;
    private long lastActionTime = 0;
    private BinderPage currentPage = null;
    private boolean isLocked;

    private View dividerView;
    private boolean isClassicLayout = false;
    private VoiceFeedHelper voiceFeedHelper;
    private ChatControllerImpl chatController;

    /**
     * Dispatches taps from the chat list by notification type. Cases that break fall through to
     * hiding the soft keyboard at the end. Cases that return early (deleted signature, host
     * join-meet listener, SDK user agent, the microphone and busy-meet alerts) leave the keyboard
     * as it is.
     */
    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view,
            Object param) {
        switch (type) {
            case AUDIO:
                playVoiceFeed(feed);
                break;
            case AVATAR:
                showUserProfile(feed);
                break;
           case AVATAR_LONG:
                handleAvatarLongClick(feed, view);
                break;
            case CANCEL_UPLOADING:
                if(feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getOriginalFeed());
                break;
            case VIDEO:
                playFeedMedia(feed.getOriginalFeed());
                break;
            case PAGE:
                openPage(feed.getOriginalFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openPage(feed.getOriginalFeed(), PageMode.EDIT_PAGE);
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                openContextMenuWith2FA(feed, view);
                break;
            case EMAIL_RESOURCE:
                // param must be an Integer index into the email attachments here, or the cast
                // throws.
                openEmailAttachment(feed.getOriginalFeed(), (Integer) param);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailAttachment(feed.getOriginalFeed(), (Integer) param);
                break;
            case TODO:
                openTodo(param);
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openNote(feed.getOriginalFeed());
                break;
            case MXBUTTON:
                if(feed == null){
                    break;
                }
                Log.e(TAG, "MxButton:"+view.getTag(R.id.tag_key_1) + " -- "+view.getTag(R.id.tag_key_2));
                // The button view carries its action, postback data, text and user id in tag keys
                // 1 to 4. Each must be a String or the cast throws. Unrecognised actions do
                // nothing.
                String action =(String)view.getTag(R.id.tag_key_1);
                String postBackData =(String)view.getTag(R.id.tag_key_2);
                String text =(String)view.getTag(R.id.tag_key_3);
                String userId =(String)view.getTag(R.id.tag_key_4);
                if("bot_account_link".equals(action)){
                    if(mPresenter != null){
                        // Without a presenter the tap is dropped silently.
                        mPresenter.createWebAppToken(feed.getOriginalFeed());
                    }
                }else if ("bot_postback".equals(action)){
                    if(mPresenter != null){
                        mPresenter.botPostBack(feed.getOriginalFeed(),text, postBackData, userId, ApplicationDelegate.getInstance().getDomainUrl());
                    }
                }else if ("callback".equals(action)){
                }
                break;
            case BEGINNING_ADD_MEMBERS:
                // Get the related UserBinder object from the fragment's arguments firstly
                if (conversationDelegate != null) {
                    // Requires fragment arguments holding a Parceler-wrapped UserBinderVO under
                    // "UserBinderVO".
                    Bundle extras = getArguments();
                    Parcelable p = extras.getParcelable("UserBinderVO");
                    UserBinderVO userBinder = Parcels.unwrap(p);
                    conversationDelegate.addTeamMembers(userBinder.toUserBinder().getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                URL serviceUrl = null;
                try {
                    serviceUrl = new URL("http://www.vendor.example");
                } catch (MalformedURLException exception) {
                    exception.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), serviceUrl);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if(mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                // For this type, param carries the binder name as a String.
                String binderName = (String) param;
                editDescription(binderName);
                break;
            case SIGN:
                SignatureFile signFile = feed.getOriginalFeed().getOriginalSignatureFile();
                // A deleted signature file is ignored, and the keyboard is not hidden.
                if (signFile.isDeleted()) {
                    return;
                }
                BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, signFile, false);
                break;
            case PLAY_MEET_RECORDING:
                String url = feed.getOriginalFeed().getMeetRecordUrl();
                if(url != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), url);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;

            case FLOW:
                openFlow(feed, false);
                break;

            case FLOW_ATTACHMENT:
                openFlowReference(feed.getOriginalFeed(), PageMode.NORMAL_PAGE);
               break;

            case TODO_ATTACHMENT:
                openTodoReference(feed.getOriginalFeed(), PageMode.NORMAL_PAGE);
                break;

            case TODO_ACTIVITIES:
                openTodoActivities(param);
                break;

            case INITIATE_AUDIO_CALL:
                BinderMember caller = feed.getOriginalFeed().getMeet().getOwner();
                // A host-supplied missed-call listener takes over completely. The call-back dialog
                // is only the fallback.
                if(chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(caller));
                    break;
                }
                // Don't call back for the SDK
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    break;
                }
                showCallBackDialog(caller);
                break;

            case FLOW_BASE_OBJECT_PAGE:
                openFeedAttachment(feed.getOriginalFeed(), PageMode.NORMAL_PAGE);
                break;

            case JOIN_MEET:
                // Join order matters. A host-supplied listener wins first, then the SDK user agent
                // stops here, then a null meet is ignored. A meet already running locally is
                // brought to full screen instead of being joined a second time.
                BinderFeed originalFeed = null;
                if (feed == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                originalFeed = feed.getOriginalFeed();
                if (originalFeed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                final UserBinder meet = originalFeed.getMeet();
                if(chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                    return;
                }
                String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
                //Don't join meet for SDK
                if("Belrazo SDK".equals(userAgent)) {
                    return;
                }
                if (meet == null) {
                    break;
                }
                if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                    // The floating meet view is expanded instead of opening a second join.
                    MeetFloatingViewMgr.getInstance().switchToFullScreen();
                    break;
                }
                // Non-UC meets open the join screen with the session key filled in and not
                // editable. UC meets join the audio call directly.
                if (!meet.isUCMeet()) {
                    Bundle extras = new Bundle();
                    extras.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                    extras.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
                    extras.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meet.getSessionKey());

                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), MeetJoinFragment.class.getName(), extras, MeetJoinFragment.TAG);
                } else{
                    // The system phone call is checked before the in-progress meet, so a user on a
                    // phone call sees the microphone message even if a meet is also active.
                    if (AndroidUtils.isPhoneInUse(ApplicationDelegate.getContext())) {
                        Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), null);
                        return;
                    }
                    if (LiveMeetManager.isMeetInProgress()) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress),
                                null);
                        return;
                    }
                    // Progress is shown before the asynchronous join, and both callbacks hide it
                    // again. On error nothing else is shown.
                    showProgress();
                    final Meet m = new MeetImpl(meet);
                    LiveMeetManager.getInst().joinAudioCall(m, new ApiCallback<CallSession>() {

                        @Override
                        public void onCompleted(CallSession callSession) {
                            Log.i(TAG, "joinAudioCall: completed");

                            hideProgress();
                            MXAudioCallManager.getInstance().setCallSession(callSession);

                            // The call peer handed to the audio call screen is the meet owner, not
                            // the current user. The call session is stored before navigating.
                            Bundle data = new Bundle();
                            User user;
                            user = new UserImpl(meet.getOwner());
                            data.putParcelable("call_peer_user", user);
                            Navigator.navigateToAudioCall(getContext(), m, data);
                        }

                        @Override
                        public void onError(int errCode, String message) {
                            Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errCode, message);

                            hideProgress();
                        }
                    });
                }
                break;
            case SAVE_CONTACT:
                // The VCard comes from tag key 2 of the tapped view.
                ContactFileUtil.saveContact(getActivity(), (VCard)view.getTag(R.id.tag_key_2));
                break;
            case SHOW_CONTACT_DETAILS:
                originalFeed = feed.getOriginalFeed();
                // Contact details open only when the feed has a file. The file is copied into a VO
                // and wrapped with Parceler for the bundle.
                BinderFile file = originalFeed.getFile();
                if (file != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO fileVO = new BinderFileVO();
                    fileVO.copyFrom(file);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
                    UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, ContactFileDetailsFragment.class.getName(), bundle);
                }
                break;
        }
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Every delete or confirm dialog uses this fragment as the listener for both buttons. The
     * objectId and itemId extras identify the feed, and the dialog tag identifies which
     * confirmation was answered.
     */
    private void showDeleteTodoDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Confirm);
        String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Uses the same tag as showDeleteMessageDialog, so a button press from either dialog arrives
     * under one tag.
     */
    private void showDeleteChatMessageDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Item_);
        String msg = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "delete_chat_message_dlg");
    }

    private void showDeleteMessageDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String msg = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "delete_chat_message_dlg");
    }

    private void showDeleteReplyDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String msg = ApplicationDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    private void showDeleteFileDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Page_delete_confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    private void showDeleteSignFileDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_sign_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "delete_sign_file_dlg");
    }

    private void showCancelUploadDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String msg = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);
        // Only this dialog is kept in a field; the other confirmations are not retained.
        alertDialog = builder.create();
        super.showDialog(alertDialog, "cancel_uploading_dlg");
    }

    /**
     * Unlike the delete dialogs, the extras here hold the caller's member object and id rather
     * than a feed's. A null caller shows nothing.
     */
    private void showCallBackDialog(BinderMember caller) {
        if (caller == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String msg = ApplicationDelegate.getString(R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(caller));
        builder.setTitle(title).setMessage(msg);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", caller.getObjectId());
        bundle.putString("itemId", caller.getId());
        builder.setExtras(bundle);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    /**
     * The voice helper is created lazily on first playback. If initialisation leaves it null, the
     * tap plays nothing.
     */
    private void playVoiceFeed(DecoratedFeed feed) {
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feed);
        }
    }

    /**
     * Voice messages auto-play as a chain only while consecutive messages share the same actor.
     * For example, with voice messages A1, A2, B1, finishing A1 plays A2, and finishing A2 stops
     * before B1. TextUtils.equals treats two null actor ids as equal, so the chain continues
     * across them.
     */
    private void playNextFeed(DecoratedFeed feed) {
        DecoratedFeed nextFeed = chatAdapter.getNextFeed(feed);
        if (nextFeed != null && feed != null) {
            BinderFeed nextOriginalFeed = nextFeed.getOriginalFeed();
            BinderFeed curOriginalFeed = feed.getOriginalFeed();
            if (TextUtils.equals(nextOriginalFeed.getActorId(), curOriginalFeed.getActorId())) {
                playVoiceFeed(nextFeed);
                return;
            }
        }

        // Once the chain ends, screen rotation is unlocked again, but only when the fragment is
        // not locked.
        if (!isLocked) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * Ignored while locked. A host long-click listener replaces the default behaviour, which is to
     * mention the author (never yourself) and open the comment panel.
     */
    private void handleAvatarLongClick(DecoratedFeed feed, View v) {
        if (feed == null) {
            return;
        }
        if(isLocked) {
            return;
        }
        if(chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
            BinderMember user = feed.getOriginalFeed().getActor();
            chatController.getMemberAvatarLongClickedActionListener().onAction(v, new UserImpl(user));
            return;
        }

        if (!feed.isMyself()) {
            mentionActor(feed.getOriginalFeed());
        }
        commentPanel.setVisibility(View.VISIBLE);
        // In the non-classic layout with voice enabled, the panel opens in recording mode, with
        // the send button hidden but still taking its space.
        if (!isClassicLayout()&& isVoiceEnabled()) {
            recordView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            voiceButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    /**
     * Only feed type 200 starts playback here. Type 260 passes the media check but has no page to
     * return, so nothing plays for it.
     */
    private void playFeedMedia(BinderFeed feed) {
        if (feed == null || !hasPlayableMedia(feed)) {
            return;
        }

        int feedType = feed.getType();
        if (feedType == 200) {
            BinderPage page = findPlayablePage(feed);
            if (page != null) {
                String path = page.getVectorPath();
                Uri uri = null;
                // The local vector path is preferred. An empty path falls back to the remote
                // vector URL parsed as a Uri.
                if (TextUtils.isEmpty(path)) {
                    path = page.getVectorUrl();
                    uri = Uri.parse(path);
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        uri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    // Any current voice playback is stopped before the system player starts. Page
                    // types other than 40, 30 and 70 still stop the voice playback but play
                    // nothing.
                    stopVoicePlayback();
                    int pageType = page.getType();
                    // Page type 40 plays as audio, 30 and 70 as video
                    if (pageType == 40) {
                        UIDevice.playAudio(ApplicationDelegate.getContext(), uri);
                    } else if (pageType == 30 || pageType == 70) {
                        UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                    }
                }
            }
        }
    }

    /**
     * Type 200 counts as playable if any non-null page is playable. Type 260 counts if its page
     * comment has media with a positive duration, and that comment must be non-null. Every other
     * type is not playable.
     */
    private boolean hasPlayableMedia(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        int feedType = feed.getType();
        if (feedType == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null && page.isPlayable()) {
                        return true;
                    }
                }
            }
        } else if (feedType == 260) {
            BinderComment c = feed.getPageComment();
            if (c.hasMedia() && c.getMediaDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first playable page in list order. This must stay in step with the type-200 rule
     * in hasPlayableMedia so that a feed judged playable yields a page.
     */
    private BinderPage findPlayablePage(BinderFeed feed) {
        if (feed == null) {
            return null;
        }

        int feedType = feed.getType();
        if (feedType == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null && page.isPlayable()) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

}
