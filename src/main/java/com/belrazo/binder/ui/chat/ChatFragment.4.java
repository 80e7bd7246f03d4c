package com.belrazo.binder.ui.chat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    private static final int MSG_ADD_TYPING_USER = 1;
    private static final int MSG_CLEAR_TYPING_USER = 2;

    /**
     * Seconds. This is multiplied by 1000 wherever it is compared with millisecond timestamps.
     */
    private static final int TYPING_USER_EXPIRE_TIME_IN_SECS = 7;

    private ChatAdapter chatAdapter;
    private LinearLayout chatLayout;

    private RelativeLayout recordPanel;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicatorView;

    private Button holdTalkButton;
    private TextView voiceRecordHoldInfoText;
    private TextView recordTimerText;

    private ImageButton voiceButton;
    private BrandingImageButton sendButton;
    private CheckableImageButton emojiButton;
    private BrandingImageButton attachButton;
    private View editChatLayout;
    private LinearLayout chatButtonsLayout;
    private LinearLayout emojiconLayout;
    private View inputTextLayout;
    private View pendingInvitesHolder;
    private View pendingDocumentsHolder;
    private View transactionHolder;

    private AlertDialogFragment alertDialog;
    private ChatConfig chatConfig;

    private Handler typingHandler;

    // members currently typing, with the time they started typing
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();

    private BinderPage currentPage = null;

    private boolean isLocked;
    private DecoratedFeed pendingFeed;
    private TextView unreadBadgeText;
    private ProgressBar loadingProgress;
    private SwipeRefreshLayout refreshLayout;
    private BinderFeed editingFeed = null;
    private String draftText = null;
    private TextView saveText;
    private FlexibleRichTextView transactionText;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private ImageView waterMarkIcon;
    private ImageView closeInviteNotificationButton;
    private ImageView closeDocNotificationButton;
    private ImageView closeTransactionButton;
    private AudioRecordProgressDialog recordProgressDialog;
    private ListView chatListView;
    private View chatControlLayout;
    private boolean isHoldingTalk;
    private TextView dateText;
    private LinearLayout unreadBadgeLayout;
    private LinearLayout typingIndicatorLayout;
    private TextView typingIndicatorText;

    // 在限宽的情况下, ListView两侧的padding
    private int listPadding = 0;

    private FileImportFragment fileImportFragment;
    private LinearLayout sendLayout;
    private View dividerView;
    private View footerView;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);

        if (chatConfig != null) {
            // A background color of 0 counts as not set and leaves the layout background
            // unchanged.
            if (chatConfig.getChatBackgroundColor() != 0) {
                chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            }
        }

        final ViewStub stub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        int layout = R.layout.layout_chat_input_default_style;
        // The classic input layout is used only when the configured style is STYLE_CLASSIC. Any
        // other value gets the default layout.
        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layout = R.layout.layout_chat_input_style_classic;
        }
        stub.setLayoutResource(layout);
        // inflate() replaces the stub in the hierarchy and may be called only once. Every input
        // control is therefore looked up from stubRoot, not from the fragment view.
        final View stubRoot = stub.inflate();

        recordPanel = (RelativeLayout) stubRoot.findViewById(R.id.layout_voice_record);
        sendLayout = (LinearLayout) stubRoot.findViewById(R.id.layout_send_text);

        chatControlLayout = stubRoot.findViewById(R.id.layout_chat_control);
        chatControlLayout.setVisibility(View.GONE);

        editChatLayout = stubRoot.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);

        stubRoot.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveText = (TextView) stubRoot.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        chatListView.setOnTouchListener(this);
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // Clearing the Glide request for a row that is being recycled stops an image still
                // loading for the old item from appearing in the reused row.
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.pic);
                }
            }
        });
        chatListView.setHeaderDividersEnabled(false);
        chatListView.addFooterView(footerView);
        dividerView.setVisibility(View.GONE);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // When a drag starts, input focus is cleared and the attach and emoji panels are
                // closed through performClick, so their own toggle handlers run. The date label is
                // shown only while the list is being dragged.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    clearInputFocus();
                    if (attachButton != null && attachButton.isSelected()) {
                        attachButton.performClick();
                    }
                    dateText.setVisibility(View.VISIBLE);

                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int newMessagePosition = chatAdapter
                                .getNewMessagesDisplayPosition();
                        // The new-messages separator counts as visible when its position lies
                        // between the first and last visible rows, inclusive. Only then is the
                        // unread badge hidden.
                        boolean isSeparatorShown = (chatListView != null)
                                && (newMessagePosition >= chatListView
                                .getFirstVisiblePosition())
                                && (newMessagePosition <= chatListView
                                .getLastVisiblePosition());
                        if (unreadBadgeLayout != null) {
                            if (isSeparatorShown) {
                                unreadBadgeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    dateText.setVisibility(View.GONE);
                }

                // The date label always shows the creation time of the feed in the first visible
                // row, updated on every scroll state change.
                int fistItem = chatListView.getFirstVisiblePosition();
                final DecoratedFeed decoratedFeed = (DecoratedFeed) chatAdapter.getItem(fistItem);
                final BinderFeed feed = decoratedFeed.getOriginalFeed();
                dateText.setText(DateFormatUtil.formatDate(feed.getCreatedTime()));
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        chatListView.setDivider(null);

        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(),
                (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);

        chatListView.setAdapter(chatAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        chatButtonsLayout = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiconLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        emojiButton = (CheckableImageButton) stubRoot.findViewById(R.id.iv_emoji);
        // When a ChatConfig is present, it overrides the feature flag. This code only ever makes
        // the emoji button visible and never hides it.
        boolean isEmojiEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            isEmojiEnabled = chatConfig.isEmojiEnabled();
        }
        if (isEmojiEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        }
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });

        setupFileImportFragment(savedInstanceState);

        setupEmojiconsFragment(savedInstanceState);

        initInputView(stubRoot, savedInstanceState);

        isLocked = false;
        pendingFeed = null;

        // loadingProgress is looked up only on phones and stays null on other devices.
        if (AndroidUtils.isPhone(getActivity())) {
            loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }
        // The show-chat checkbox is hidden, but its listener still switches between chat-only and
        // all feeds if it is ever shown.
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_chat);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    showChatOnly();
                } else {
                    showAllFeeds();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                uiHandler.sendEmptyMessage(2);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        sendButton = (BrandingImageButton) stubRoot.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment(false);
            }
        });

        if (!isVoiceEnabled()) {
            // With voice disabled, the send button is shown unless the classic layout is used
            // together with file adding. In that case the send layout margins are still reset to
            // 0.
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC ||
                    (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                sendButton.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendLayout
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
        setupVoiceButton(stubRoot, true);

        updateInputHint();

        // The draft is restored only on first creation, not when the view is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable shapeDrawable = (GradientDrawable) unreadBadgeLayout.getBackground();
        // The badge background must be a GradientDrawable for this cast. It gets the organization
        // branding color only when chat bubble branding is enabled, and the default primary color
        // otherwise.
        int brandingColor = Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color);
        shapeDrawable.setColor(brandingColor);
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatAdapter != null) {
                    final int pos = chatAdapter.getNewMessagesScrollToPosition();
                    // A position of -1 means there is nothing to scroll to. The jump is posted so
                    // it runs after pending layout, and it leaves the target row 50 px below the
                    // top edge. The badge is hidden either way.
                    if (pos != -1) {
                        chatListView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatListView.setSelectionFromTop(pos, 50);
                            }
                        });
                    }
                }
                unreadBadgeLayout.setVisibility(View.GONE);
            }
        });
        chatListView.setPadding(0, 0, 0, 48);
        String name = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        // Show the water mark icon under the list when running as the SDK
        if ("Belrazo SDK".equals(name) && !Branding.getInstance().shouldHideBelrazoLogo()) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int image_height = bd.getBitmap().getHeight();
            int dimen = (int) getResources().getDimensionPixelSize(R.dimen.list_item_margin);
            waterMarkIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            waterMarkIcon.setVisibility(View.VISIBLE);
            // This replaces the default 48 px bottom padding with the water mark height plus the
            // item margin, for example 60 + 16 = 76 px, so the last row is not hidden under the
            // icon.
            chatListView.setPadding(0, 0, 0, image_height + dimen);
        }

        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;

                int newListPadding = 0;
                // Padding applies only when the list is wider than 600 dp. Each side then gets 10%
                // of the width, for example 160 px on each side of a 1600 px wide list. At 600 dp
                // or less it goes back to 0.
                if (width > UIDevice.dip2px(getActivity(), 600f)) {
                    // 边距是 10%
                    newListPadding = (width * 10) / 100;
                }
                // setPadding inside onLayoutChange starts another layout pass. Acting only when
                // the value changes stops the listener from looping, and the adapter refresh is
                // posted so it runs after this pass.
                if (listPadding != newListPadding) {
                    // Top and bottom padding are kept, so the bottom space set for the water mark
                    // survives width changes.
                    chatListView.setPadding(newListPadding, chatListView.getPaddingTop(), newListPadding, chatListView.getPaddingBottom());
                    // refresh the list so it is laid out again with the new padding
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    listPadding = newListPadding;
                }
            }
        });
        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        // A Handler built without a Looper binds to the thread running onViewCreated, the main
        // thread, so both cases may touch views directly.
        typingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ADD_TYPING_USER:
                        final List<BinderMember> users = (ArrayList<BinderMember>) msg.obj;
                        Bundle bundle = msg.getData();
                        long timestamp = System.currentTimeMillis();
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            timestamp = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // arg1 == 2 marks the users as typing. Any other value is handled as
                        // stopped typing. msg.obj must be a non-null list of BinderMember, since
                        // it is iterated without a check.
                        final boolean isTyping = (msg.arg1 == 2);
                        for (BinderMember user : users) {
                            if (user == null || user.isTeam()) {
                                continue;
                            }
                            synchronized (ChatFragment.this) {
                                if (isTyping) {
                                    // 延迟删除
                                    removeMessages(MSG_CLEAR_TYPING_USER);
                                }
                                // drop this user's old entry or an expired one
                                Set<BinderMember> keySet = memberTimestamps.keySet();
                                // Removing while iterating the key set is only allowed because the
                                // loop breaks right after it, so each incoming user drops at most
                                // one entry per message: either its own earlier entry or the first
                                // entry older than TYPING_USER_EXPIRE_TIME_IN_SECS * 1000 = 7000
                                // ms, whichever the iteration reaches first.
                                for (BinderMember keyUser : keySet) {
                                    if (user.equals(keyUser) ||
                                            (System.currentTimeMillis() - memberTimestamps.get(keyUser)) > TYPING_USER_EXPIRE_TIME_IN_SECS * 1000) {
                                        memberTimestamps.remove(keyUser);
                                        break;
                                    }
                                }
                                // A stop-typing message never re-adds the user, so it only
                                // shortens the list. Typing users are stored with the feed
                                // timestamp when the bundle has one, and with the current time
                                // otherwise.
                                if (isTyping) {
                                    memberTimestamps.put(user, timestamp);
                                }
                            }
                        }

                        String names = "";
                        final int numbers = memberTimestamps.keySet().size();
                        final Object[] objects = memberTimestamps.keySet().toArray();
                        String typingStr;
                        if (numbers == 1) {
                            BinderMember member = (BinderMember) objects[0];
                            String actorFullName = UserNameUtil.getActorFullName(member);
                            if (!TextUtils.isEmpty(actorFullName)) {
                                names += actorFullName;
                            }
                        } else if (numbers >= 2) {
                            // Only the first two keys of the HashMap are named, and HashMap order
                            // is unspecified, so which two members appear can change. For example,
                            // with three typists the text is built from "A, B" with the
                            // and_others_are_typing string.
                            for (int i = 0; i < 2; i++) {
                                BinderMember member = (BinderMember) objects[i];
                                if (i != 0) {
                                    names += ", ";
                                }
                                String actorFullName = UserNameUtil.getActorFullName(member);
                                if (!TextUtils.isEmpty(actorFullName)) {
                                    names += actorFullName;
                                }
                            }
                        }
                        // An empty map, or members whose full names are all empty, clears the
                        // indicator at once instead of showing an empty "is typing" line. Any
                        // delayed clear is cancelled first so only one clear runs.
                        if (numbers == 0 || TextUtils.isEmpty(names)) {
                            removeMessages(MSG_CLEAR_TYPING_USER);
                            sendEmptyMessage(MSG_CLEAR_TYPING_USER);
                            return;
                        }
                        switch (numbers) {
                            case 1:
                                typingStr = ApplicationDelegate.getString(R.string.is_typing, names);
                                break;
                            case 2:
                                typingStr = ApplicationDelegate.getString(R.string.are_typing, names);
                                break;
                            default:
                                typingStr = ApplicationDelegate.getString(R.string.and_others_are_typing, names);
                                break;
                        }
                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(typingStr);
                        }
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.VISIBLE);
                        }
                        if (isTyping) {
                            // Stop-typing messages do not schedule this, so the indicator stays
                            // until another message clears it.
                            sendEmptyMessageDelayed(MSG_CLEAR_TYPING_USER, TYPING_USER_EXPIRE_TIME_IN_SECS * 1000);
                        }
                        break;
                    case MSG_CLEAR_TYPING_USER:
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.GONE);
                        }
                        // This clear wipes every tracked typist, not just the ones that timed out.
                        if (memberTimestamps != null) {
                            synchronized (ChatFragment.this) {
                                memberTimestamps.clear();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);
        transactionHolder = view.findViewById(R.id.transaction_holder);
        transactionHolder.setOnClickListener(this);
        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView imageView) {

            }

            @Override
            public void onAttClick(Attachment attachment) {

            }

            @Override
            public void onQuoteButtonClick(View view, boolean collapsed) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onRootViewClick(View view) {
                showMemberRequests();
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                return false;
            }
        });
        pendingDocumentsText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        pendingDocumentsText
                .setOnViewClickListener(
                        new FlexibleRichTextView.OnViewClickListener() {
                            @Override
                            public void onImgClick(ImageView imageView) {

                            }

                            @Override
                            public void onAttClick(Attachment attachment) {

                            }

                            @Override
                            public void onQuoteButtonClick(View view, boolean collapsed) {

                            }

                            @Override
                            public void onMxButtonClick(View view) {

                            }

                            @Override
                            public void onRootViewClick(View view) {
                                showSignDocList();
                            }

                            @Override
                            public boolean onRootViewLongClick(View view) {
                                return false;
                            }
                        });
        transactionText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        transactionText
                .setOnViewClickListener(
                        new FlexibleRichTextView.OnViewClickListener() {
                            @Override
                            public void onImgClick(ImageView imageView) {

                            }

                            @Override
                            public void onAttClick(Attachment attachment) {

                            }

                            @Override
                            public void onQuoteButtonClick(View view, boolean collapsed) {

                            }

                            @Override
                            public void onMxButtonClick(View view) {

                            }

                            @Override
                            public void onRootViewClick(View view) {
                                showTransactionList();
                            }

                            @Override
                            public boolean onRootViewLongClick(View view) {
                                return false;
                            }
                        });
        closeInviteNotificationButton = (ImageView) view.findViewById(R.id.btn_close_notification);
        // A disabled close button is INVISIBLE, not GONE, so it keeps its space in the banner, and
        // it gets no click listener.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            closeInviteNotificationButton.setVisibility(View.VISIBLE);
            closeInviteNotificationButton.setOnClickListener(this);
        } else {
            closeInviteNotificationButton.setVisibility(View.INVISIBLE);
        }
        closeDocNotificationButton = (ImageView) view
                .findViewById(R.id.btn_close_doc_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            closeDocNotificationButton.setVisibility(View.VISIBLE);
            closeDocNotificationButton.setOnClickListener(this);
        } else {
            closeDocNotificationButton.setVisibility(View.INVISIBLE);
        }
        closeTransactionButton = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            closeTransactionButton.setVisibility(View.VISIBLE);
            closeTransactionButton.setOnClickListener(this);
        } else {
            closeTransactionButton.setVisibility(View.INVISIBLE);
        }

        voiceRecordHoldInfoText = (TextView) stubRoot.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) stubRoot.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) stubRoot.findViewById(R.id.layout_voice_record);
        recordIndicatorView = (ImageView) stubRoot.findViewById(R.id.iv_record_indicator);

        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);

        inputTextLayout = stubRoot.findViewById(R.id.input_text_layout);
        holdTalkButton = (Button) stubRoot.findViewById(R.id.btn_hold_talk);

        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());

        if (holdTalkButton != null) {
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Recording starts only on ACTION_DOWN, when not locked and only after the
                    // audio permission check passes.
                    if (action == MotionEvent.ACTION_DOWN && !isLocked) {
                        if (!checkRecordAudioPermission()) return false;
                        recordProgressDialog.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        isHoldingTalk = true;
                        startVoiceRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        // Release ends the recording only while isLocked is set. Lifting the
                        // finger above the button's top edge (y < 0) discards the clip, and any
                        // other release stops and keeps it.
                        if (isLocked) {
                            isHoldingTalk = false;
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Always returning false lets the Button's own touch handling run as well.
                    return false;
                }
            });
        }

        // The presenter is told last, once every view and the adapter exist.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    private void updateUnreadIndicator() {
        if (chatListView != null && unreadBadgeLayout != null && chatAdapter != null) {
            int newMessagePosition = chatAdapter.getNewMessagesDisplayPosition();
            boolean isSeparatorShown = (chatListView != null)
                    && (newMessagePosition >= chatListView
                    .getFirstVisiblePosition())
                    && (newMessagePosition <= chatListView
                    .getLastVisiblePosition());
            if (isSeparatorShown) {
                unreadBadgeLayout.setVisibility(View.GONE);
            } else {
                int newMessages = 0;
                // The unread feed index is used as the message count. A negative index or 0 hides
                // the badge. For example, index 5 shows _New_Messages with 5 and stores 5 in the
                // text view's tag.
                int position = chatAdapter.getUnreadFeedIndex();
                if (position >= 0) {
                    newMessages = position;
                }
                if (newMessages > 0) {
                    unreadBadgeLayout.setVisibility(View.VISIBLE);
                    unreadBadgeText.setText(getString(R.string._New_Messages, newMessages));
                    unreadBadgeText.setTag(newMessages);
                } else {
                    unreadBadgeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached when called before onViewCreated has created the list, adapter or badge.
            Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
        }
    }
}
