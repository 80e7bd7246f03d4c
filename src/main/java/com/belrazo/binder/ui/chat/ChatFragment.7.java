package com.belrazo.binder.ui.chat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatView {

    private static final String TAG = "chat_fragment";

    private TextView titleText;
    private ImageView avatarImage;
    private BrandingImageButton actionButton;
    // 0: create a todo, 1 or 2: create a comment
    private int inputMode = 2;
    private BrandingImageButton attachButton;
    private ImageButton toggleButton;
    private LinearLayout inputLayout2;
    private EmojiconAutoMentionedTextView inputEditText;
    private TextView recordTimeText;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long lastActionTime = 0L;
    private Handler mainHandler;
    private DecoratedFeed currentFeed = null;
    private BinderFile currentFile = null;
    private BinderPage currentPage = null;
    private BinderFeed editingFeed = null;
    private String pendingMessage = null;
    private View containerView;
    private FlexibleRichTextView richTextView;
    private boolean isActive = false;
    private ChatControllerImpl chatController;
    private MentionedPeopleAdapter mentionAdapter;
    private boolean isHoldingTalk;
    private boolean isLocked;
    private boolean isRecordingLocked = false;

    private LinearLayout attachLayout;
    private AlphaAnimation blinkAnimation;
    private CheckableImageButton emojiButton;
    private ChatAdapter chatAdapter;
    private VoiceFeedHelper voiceFeedHelper;
    private long recordStartTime = 0;
    private DecoratedFeed pendingFeed;
    private boolean isTapHandled = false;

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private void submitComment(boolean isUpdate) {
        if (inputEditText == null)
            return;

        String chatContent = inputEditText.getText().toString();
        // Whitespace-only input returns here without clearing the field or resetting inputMode.
        if (TextUtils.isEmpty(chatContent.trim())) {
            return;
        }

        // The filter runs after the emptiness check, so its result is sent as-is.
        if (chatController != null && chatController.getChatMessageFilter() != null) {
            chatContent = chatController.getChatMessageFilter().filter(chatContent);
        }

        // Submit the comment to server
        if (mPresenter != null) {
            if (isUpdate) {
                // This branch requires editingFeed to be non-null, because getType() is called on
                // it unchecked.
                switch (editingFeed.getType()) {
                    // These feed types are updated through updateFlowComment, 260 through
                    // updatePageComment, and 605 through updateTodoComment. Any other type falls
                    // through to updateCommentOffline.
                    case 630:
                    case 632:
                    case 635:
                    case 636:
                    case 637:
                        mPresenter.updateFlowComment(editingFeed, chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    case 260:
                        mPresenter.updatePageComment(editingFeed, chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    case 605:
                        mPresenter.updateTodoComment(editingFeed, chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    default:
                        mPresenter.updateCommentOffline(editingFeed, chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                }
            } else {
                switch (inputMode) {
                    case 0:
                        mPresenter.createBinderTodoWithMessage(chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    case 1:
                    case 2:
                        // Input that is a weblink after trimming is sent as a URL file rather than
                        // as a comment, and mentions are not extracted for it.
                        if (com.belrazo.binder.ui.util.StringUtils.isWeblink(chatContent.trim())) {
                            mPresenter.createUrlFile(chatContent.trim(), null, null);
                        } else
                            mPresenter.createCommentOffline(chatContent, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    default:
                        break;
                }
                // Notifications are turned back on only after a new item is created, not after an
                // edit.
                setNotificationOff(false);
            }
        }

        // clear the input view
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // switch back to normal mode
        inputMode = 2;
        updateInputHint();
        lastActionTime = 0;
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        AudioRecorder.getInstance().stop(false);
        // The rotation lock is shared with voice playback, so it is released only when playback is
        // not running.
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        // isLocked is cleared before uploading, because uploadRecording2 may call
        // discardRecording, which resets the rest of the recording state.
        isLocked = false;
        uploadRecording2();
        updateRecordingUI(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        AudioRecorder.getInstance().stop(true);
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        isLocked = false;
        pendingFeed = null;
        isHoldingTalk = false;
        isRecordingLocked = false;
        isTapHandled = false;
        setTextOrVoiceMode(false);
        updateRecordingUI(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    @Override
    public void startRecording(BinderFeed recordingFeed) {
        Log.d(TAG, "startRecording");
        if (recordingFeed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }

        pendingFeed = DecoratedFeed.wrap(recordingFeed);
        if (pendingFeed != null) {
            isLocked = true;
            // Any voice playback is stopped before recording starts so the two do not overlap. The
            // rotation lock is then taken for the recording.
            if (voiceFeedHelper != null) {
                voiceFeedHelper.stop();
            }
            AndroidUtils.lockScreenRotation(true, getActivity());
            AudioRecorder.getInstance().start();

            // recordStartTime is reset before message 0 is posted to uiHandler.
            recordStartTime = 0;
            uiHandler.sendEmptyMessage(0);
            // The blink animation is used only in the classic layout.
            if (isClassicLayout()) {
                startBlinkAnimation();
            }
        }
    }

    private void setVoiceCommentState(DecoratedFeed feed, AudioFeedState state) {
        // Feeds without a voice comment are ignored, and the adapter is not refreshed for them.
        if (feed == null || feed.getVoiceComment() == null) {
            return;
        }
        feed.getVoiceComment().setAudioState(state);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void stopVoicePlaying() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    /**
     * Upload the pending audio feed.
     */
    private void uploadRecording2() {
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (pendingFeed == null || getActivity() == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream is = null;
        long duration = 0;
        try {
            is = new FileInputStream(path);
            retriever.setDataSource(is.getFD());
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmpty(sDuration)) {
                duration = Long.parseLong(sDuration);
            }

        } catch (Throwable e) {
            Log.e(TAG, "uploadRecording()", e);
            return;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            retriever.release();
        }

        // only send when duration > 0.8 second
        long d = duration / 1000;
        if (d > 0.8) {
            if (mPresenter != null) {
                mPresenter.sendVoiceMessage(pendingFeed.getOriginalFeed(), path, duration, getActivity().getString(R.string.Audio));
            }
            setVoiceCommentState(pendingFeed, AudioFeedState.NORMAL);

        } else {
            // Discarding resets pendingFeed and the hold, lock and tap flags, and switches the
            // input back out of voice mode.
            discardRecording();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Returns true when back was consumed. The open attach panel is closed first; the emoji panel
     * is closed only if the attach panel was not open.
     */
    public boolean onBackPressed() {
        if (inputLayout2 != null
                && inputLayout2.getVisibility() == View.VISIBLE
                && attachButton != null && attachButton.isSelected()) {
            attachButton.performClick();
            return true;
        }

        if (attachLayout != null
                && attachLayout.getVisibility() == View.VISIBLE
                && emojiButton != null && emojiButton.isChecked()) {
            emojiButton.performClick();
            return true;
        }

        return false;
    }

    private void saveDraft() {
        String binderID = getBinderId();

        // save the draft.
        if (!TextUtils.isEmpty(binderID) && inputEditText != null && !StringUtils.isEmpty(inputEditText.getText()) && editingFeed == null) {
            // The key "C_<binderId>" must match the one used in restoreDraft.
            String key = String.format("C_%s", binderID);
            GlobalSettings.write(key, inputEditText.getText().toString());
        }
    }

    private String getBinderId() {
        // The binder is unwrapped from the "UserBinderVO" argument on every call; null is returned
        // when there are no arguments or no such parcel.
        if (getArguments() == null) {
            return null;
        }

        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            UserBinder userBinder = userBinderVO.toUserBinder();
            return userBinder.getBinderId();

        }
        return null;
    }

    private UserBinder getUserBinder() {
        if (getArguments() == null) {
            return null;
        }

        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            UserBinder userBinder = userBinderVO.toUserBinder();
            return userBinder;
        }
        return null;
    }

    /**
     * A draft is shown once: the key is deleted after reading, even when the field is missing or
     * the stored content is empty.
     */
    private void restoreDraft() {
        String binderID = getBinderId();

        if (!TextUtils.isEmpty(binderID)) {
            // read the draft.
            String key = String.format("C_%s", binderID);
            String content = GlobalSettings.read(key, null);
            // show the draft in the edit-text
            if (inputEditText != null && !StringUtils.isEmpty(content)) {
                inputEditText.setText(content);
            }
            // remove the draft from settings.
            GlobalSettings.delete(key);
        }
    }

    private void showChatOnly() {
        // Set the filter of adapter
        if (chatAdapter != null) {
            // The adapter needs notifyDataSetChanged after changing its filter for the list to
            // redraw.
            chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void showAllFeeds() {
        // Set the filter of adapter
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

}
