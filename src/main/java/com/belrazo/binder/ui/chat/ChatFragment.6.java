package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter>
        implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {
    private static final String TAG = "chat_fragment";
    private static final String SHOWN_SHARING_CONTENT_TIPS = "sharing_content_tips";

    private enum PageMode {NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE}

    private TextView titleView;
    private RelativeLayout inputBar;
    private BrandingImageButton actionButton;
    private BrandingImageButton attachButton;
    private ImageButton voiceButton;
    private LinearLayout inputLayout2;
    private EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;
    private ListView chatListView;
    private boolean isInitialized = false;
    private LinearLayout attachedContentContainer;
    private TextView pageNumText;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private BinderFile selectedFile = null;
    private View chatInputView;
    private View pendingTransactionsView;
    private FlexibleRichTextView pendingDocumentsText;
    private AlertDialogFragment alertDialog;
    private boolean isPageLoaded = false;
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;
    private ImageView micIcon;
    private int[] location = new int[2];
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout attachLayout;
    private CheckableImageButton emojiButton;
    private boolean isLocked;
    private boolean isRecordingLocked = false;
    private boolean isTapHandled = false;
    private LinearLayout commentPanel;
    private View chatControlLayout;
    private boolean isHoldingTalk;
    private boolean isKeyboardMode = false;
    private MentionedPeopleAdapter mentionAdapter;
    private Button sendButton;
    private View recordView;

    private void slideVoiceButtonAndLayout(float dx, float dxLayout) {
        float currentVoiceButtonX = voiceButton.getX();
        float nextVoiceButtonX = currentVoiceButtonX - dx;

        if (nextVoiceButtonX < 0) {
            nextVoiceButtonX = 0;
        } else if ((UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth()) < nextVoiceButtonX) {
            nextVoiceButtonX = UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }

        float nextMessageInputLayoutX = inputBar.getX() - dxLayout;

        final ObjectAnimator messageInputAnimator = ObjectAnimator.ofFloat(inputBar, "x", inputBar.getX(), nextMessageInputLayoutX);

        final ObjectAnimator voiceButtonAnimator = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), nextVoiceButtonX);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(voiceButtonAnimator, messageInputAnimator);
        set.setDuration(0);
        set.start();
    }

    private void startVoiceSlide(float dxValue) {
        slideVoiceButtonAndLayout(dxValue, dxValue);
        updateVoiceButtonPosition();
        micIcon.setVisibility(View.VISIBLE);
    }

    private void moveRecordLayout(float dxLayout) {
        float nextMessageInputLayoutX = inputBar.getX() - dxLayout;

        final ObjectAnimator messageInputAnimator = ObjectAnimator.ofFloat(inputBar, "x", inputBar.getX(), nextMessageInputLayoutX);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(messageInputAnimator);
        set.setDuration(0);
        set.start();
    }

    private void setTextOrVoiceMode(boolean isVoiceMode) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isVoiceMode);

        if (voiceButton == null) {
            return;
        }

        isKeyboardMode = isVoiceMode;

        if (!isVoiceMode) {
            if (isClassicLayout()) {
                commentPanel.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(3);
                updateRecordButton(101);
            } else {
                recordView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                voiceButton.setImageResource(R.drawable.chat_action_record);
            }

        } else {
            UIDevice.hideSoftKeyboard(getActivity(), inputEditText);


            if (isClassicLayout()) {
                commentPanel.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                if (isTapHandled) {
                    uiHandler.sendEmptyMessageDelayed(3, 3000);
                }
            } else {
                recordView.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);

                voiceButton.setImageResource(R.drawable.keyboard_emoji);
            }

            // close the emoji panel.
            if (attachLayout != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
            }
        }
    }


    private void setupVoiceButton(View inputFrame, boolean isExtraView) {
        voiceButton = (ImageButton) inputFrame.findViewById(R.id.iv_voice);
        if (!isVoiceEnabled()) {
            voiceButton.setVisibility(View.GONE);
        }
        if (!isClassicLayout()) {
            voiceButton.setOnClickListener(v -> {
                setTextOrVoiceMode(!isKeyboardMode);
            });
            return;
        }
        TextView sideSlooToCancel = (TextView) inputFrame.findViewById(R.id.tv_slide_to_cancel);
        setTextOrVoiceMode(false);
        if (sideSlooToCancel != null) {
            sideSlooToCancel.setOnTouchListener(new View.OnTouchListener() {
                float dragTempX = 0;
                float startX = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    int eventAction = event.getAction();

                    switch (eventAction) {
                        case MotionEvent.ACTION_DOWN:
                            dragTempX = event.getRawX();
                            if (startX == 0) {
                                startX = dragTempX;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!isLocked || !isRecordingLocked) {
                                return true;
                            }

                            final float dx = dragTempX - event.getRawX();

                            moveRecordLayout(dx);

                            dragTempX = event.getRawX();

                            boolean disMissRecord = (event.getRawX() - startX < -(UIDevice.getScreenSize(getActivity()).width / 3));
                            if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                disMissRecord = (event.getRawX() - startX > (UIDevice.getScreenSize(getActivity()).width / 3));
                            }
                            if (disMissRecord) {
                                discardRecording();

                                if (startX != 0) {
                                    startX = 0;
                                    resetVoiceButton();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if (startX != 0) {
                                startX = 0;
                                resetVoiceButton();
                            }

                            break;
                    }


                    return true;
                }
            });
        }

        if (null != voiceButton) {
            final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (isRecordingLocked) {
                        return;
                    }

                    if (!checkRecordAudioPermission()) {
                        return;
                    }

                    uiHandler.removeMessages(3);
                    isHoldingTalk = true;
                    isRecordingLocked = false;
                    isTapHandled = false;

                    if (!isKeyboardMode) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(103);

                    startVoiceRecording();

                    updateVoiceButtonPosition();
                    micIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    if (isTapHandled) {
                        return false;
                    } else {
                        isTapHandled = true;
                    }

                    if (isRecordingLocked) {
                        if (isLocked) {
                            stopRecording();
                        }

                        isHoldingTalk = false;
                        isRecordingLocked = false;
                        isTapHandled = false;
                        setTextOrVoiceMode(false);
                    } else {
                        setTextOrVoiceMode(true);
                    }

                    return true;
                }

                public boolean onDoubleTap(MotionEvent e) {

                    if (!checkRecordAudioPermission()) {
                        return false;
                    }

                    if (isLocked) {
                        stopRecording();
                        isHoldingTalk = false;
                        isRecordingLocked = false;
                        isTapHandled = false;
                        setTextOrVoiceMode(false);
                        return true;
                    }

                    uiHandler.removeMessages(3);
                    isHoldingTalk = false;
                    isRecordingLocked = true;
                    isTapHandled = false;

                    if (!isKeyboardMode) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(104);

                    startVoiceRecording();

                    return true;
                }

                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });


            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float startX = 0;
                float dragTempX = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    if (dragOffsetX == 0) {
                        dragOffsetX = voiceButton.getX();
                    }

                    if (dragOffsetY == 0) {
                        dragOffsetY = inputBar.getX();
                    }

                    int eventAction = event.getAction();
                    if (eventAction == MotionEvent.ACTION_DOWN && !isLocked) {

                        dragTempX = event.getRawX();
                        if (startX == 0) {
                            startX = dragTempX;
                        }


                        if (mPresenter != null) {
                            mPresenter.setVoiceButtonHold(true);
                        }
                    } else if (eventAction == MotionEvent.ACTION_MOVE) {
                        if (isLocked) {
                            if (isHoldingTalk) {
                                final float dx = dragTempX - event.getRawX();
                                startVoiceSlide(dx);
                                dragTempX = event.getRawX();


                                boolean disMissRecord = (event.getRawX() - startX < -(UIDevice.getScreenSize(getActivity()).width / 3));
                                if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    disMissRecord = (event.getRawX() - startX > (UIDevice.getScreenSize(getActivity()).width / 3));
                                }
                                if (disMissRecord) {
                                    discardRecording();

                                    if (startX != 0) {
                                        startX = 0;
                                        resetVoiceButton();
                                    }
                                }
                            }
                        }
                    } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                        if (isHoldingTalk) {
                            uiHandler.sendEmptyMessageDelayed(4, 300);

                            if (startX != 0) {
                                startX = 0;
                                resetVoiceButton();
                            }
                        }

                        if (!isLocked && mPresenter != null) {
                            mPresenter.setVoiceButtonHold(false);
                        }

                        micIcon.setVisibility(View.GONE);
                    }

                    detector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        micIcon = new ImageView(getContext());
        micIcon.setImageResource(R.drawable.chat_action_record);
        micIcon.setScaleType(ImageView.ScaleType.CENTER);


        Drawable micIconBackground = getResources().getDrawable(R.drawable.blue_circle_bg);
        micIconBackground.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        micIcon.setBackgroundDrawable(micIconBackground);

        micIcon.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(
                micIcon,
                UIDevice.dip2px(getActivity(), 88),
                UIDevice.dip2px(getActivity(), 88));
        micIcon.setVisibility(View.GONE);
    }


    private void updateVoiceButtonPosition() {
        voiceButton.getLocationInWindow(location);
        int w = voiceButton.getWidth();
        int h = voiceButton.getHeight();

        int x = location[0];
        int y = location[1];

        int cx = x + w / 2;
        int cy = y + h / 2;

        float micIconX = cx - micIcon.getWidth() / 2f;
        float micIconY = cy - micIcon.getHeight() / 2f;
        micIcon.setTranslationX(micIconX);
        micIcon.setTranslationY(micIconY);
    }

    private void resetVoiceButton() {
        final float dx = voiceButton.getX() - dragOffsetX;
        final float dxLayout = inputBar.getX() - dragOffsetY;

        slideVoiceButtonAndLayout(dx, dxLayout);

        final ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        final ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnimatorX, scaleAnimatorY);
        set.setDuration(500);
        set.start();

        updateVoiceButtonPosition();
        micIcon.setVisibility(View.GONE);
    }

    private boolean canAddFile() {
        boolean canAddFile = true;
        if (chatConfig != null) {
            canAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && canAddFile;
    }

    private boolean isVoiceEnabled() {
        return chatConfig == null || chatConfig.isVoiceMessageEnabled();
    }

    private void setupAddButton(View inputFrame, boolean isExtraView) {
        // add button
        attachButton = (BrandingImageButton) inputFrame.findViewById(R.id.iv_addbutton);
        attachButton.setEnabled(false); // enabled later by refreshSendChatUI()
        attachButton.setSelected(isExtraView);
        attachButton.setVisibility(canAddFile() ? View.VISIBLE: View.GONE);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view)
                && canAddFile() && (Boolean)SPUtils.get(ApplicationDelegate.getContext(), SHOWN_SHARING_CONTENT_TIPS, true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareTips(attachButton);
                }
            }, 100);
        }

        View.OnClickListener clickListener = null;
        if (mPresenter.handleAddButtonClick()) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
        } else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.get2FAActionListener() != null && !attachButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(attachButton, new ApiCallback() {
                            public void handleAuthResult(Boolean authResult) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: " +
                                        "result = {}", authResult);
                                if (authResult) {
                                    toggleAddBtn();
                                    refreshAddPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "ChatFragment add file 2FA: onError() called with: " +
                                        "errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                            }

                            @Override
                            public void onCompleted(Object result) {
                                handleAuthResult((Boolean) result);
                            }
                        });
                    } else {
                        Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                        toggleAddBtn();
                        refreshAddPanel();
                    }
                }
            };

            refreshAddPanel();
        }
        attachButton.setOnClickListener(clickListener);
    }


    public void toggleAddBtn() {
        if (attachButton != null) {
            attachButton.setSelected(!attachButton.isSelected());
        }
    }

    private boolean isFileNotExpired(BinderFeed fileFeed, int fileDeleteExpireTime) {
        return fileDeleteExpireTime == -1 ||
                System.currentTimeMillis() - fileFeed.getCreatedTime() <= fileDeleteExpireTime;
    }

    private void refreshAddPanel() {
        if (inputLayout2 == null || attachButton == null) {
            return;
        }
        // Hide softkeyboard
        UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
        if (attachButton.isSelected()) {
            inputEditText.requestFocus();
            inputLayout2.setVisibility(View.VISIBLE);
            if (attachLayout != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachLayout.setVisibility(View.GONE);
            }
        } else {
            inputLayout2.setVisibility(View.GONE);
            if (fileImportFragment != null) {
                fileImportFragment.scrollToFirstItem();
            }
        }
    }

    private void showShareTips(View anchorView) {
        try {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubbleView = (FteBubble) contentView.findViewById(R.id.bubble_layout);

            BubblePopupWindow popupWnd = new BubblePopupWindow(contentView, bubbleView);
            popupWnd.setCancelOnTouch(true);
            popupWnd.setCancelOnTouchOutside(true);
            popupWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SPUtils.put(ApplicationDelegate.getContext(),
                            SHOWN_SHARING_CONTENT_TIPS, false);
                }
            });

            RelativePos pos = new RelativePos(2, 1);
            popupWnd.showArrowTo(anchorView, pos,
                    -UIDevice.dip2px(ApplicationDelegate.getContext(), 15),
                    -UIDevice.dip2px(ApplicationDelegate.getContext(), 30));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleEmojiPanel() {
        if (attachLayout == null || emojiButton == null) {
            return;
        }

        if (emojiButton.isChecked()) {
            // Hide softkeyboard
            UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            inputEditText.requestFocus();
            attachLayout.setVisibility(View.VISIBLE);
            if (inputLayout2 != null && attachButton != null && attachButton.isSelected()) {
                attachButton.setSelected(false);
                inputLayout2.setVisibility(View.GONE);
            }
        } else {
            // Show keyboard
            UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Let the view be adapted according to whether the user has the edit permission.
     *
     * @param hasEditPermission : to check whether the user has the edit permission.
     */
    @Override
    public void refreshSendChatUI(boolean hasEditPermission) {
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(hasEditPermission ? View.VISIBLE : View.GONE);
        }

        boolean addPanelShown = false;
        if (inputLayout2 != null) {
            addPanelShown = (inputLayout2.getVisibility() == View.VISIBLE);
            if (addPanelShown) {
                inputLayout2.setVisibility(hasEditPermission ? View.VISIBLE : View.GONE);
            }
        }
        if (attachButton != null) {
            attachButton.setEnabled(true);
            attachButton.setSelected(addPanelShown);
        }


        if (!hasEditPermission) {
            cancelEditing();
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

}
