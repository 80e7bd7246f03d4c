package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * Displays chat messages to a user
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {
    private static final String TAG = "chat_fragment";
    private final static String ARG_TOOLBAR_STATE = "ToolbarState";
    private final static String STATE_CHAT_OPTION = "chat_option";
    private final static String ARG_USERBINDER = "UserBinderVO";
    private final static String ARG_BINDER_FEED = "BinderFeedVO";
    private final static String ARG_BINDER_FLOW = "BinderFlowVO";
    private final static String ARG_BINDER_TODO = "BinderTodoVO";
    private final static int MSG_CODE_RECORDING_PROGRESS = 0;
    private final static int MSG_CODE_LOAD_MORE = 2;
    private final static int MSG_CODE_RELEASE_BLOCK_INPUT = 3;
    private final static int MSG_CODE_HOLD_TO_TALK_STOP = 4;

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private ChatAdapter chatAdapter;
    private ListView chatListView;
    private View chatControlLayout;
    private LinearLayout commentPanel;
    private RelativeLayout attachPanel;
    private BrandingImageButton attachButton;
    private SwipeRefreshLayout refreshLayout;
    private Button sendButton;
    private RelativeLayout inputBar;
    private TextView titleView;
    private ImageView sendIcon;
    private LinearLayout recordPanel;
    private TextView recordTimeText;

    private int inputMode = 2;

    private boolean isInitialized = false;
    private boolean isPanelShown = false;

    private View recordView;
    private TextView recNumTextView;
    private AudioRecordProgressDialog recordProgressDialog;
    private boolean isLocked;
    private boolean mHoldingVoice;
    private boolean mLockRecording = false;
    private boolean mTapped = false;
    private boolean isKeyboardMode = false;
    private long recordStartTime = 0L;

    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;

    private EntityBase feedEntity = null;
    private View footerView;
    private ProgressBar loadingProgress;
    private View dividerView;

    private DecoratedFeed mPendingFeed;

    private MentionedPeopleAdapter mentionAdapter;

    private boolean initialized;
    private AlertDialogFragment alertDialog;

    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long updateTimestamp = 0L;

    private VoiceFeedHelper voiceFeedHelper;
    private ConversationModelDelegate conversationDelegate;

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_RECORDING_PROGRESS:
                    long time = System.currentTimeMillis();
                    // A start time of 0 means no tick has run yet, so the first tick stamps the
                    // start.
                    if (recordStartTime == 0L) {
                        recordStartTime = time;
                    }
                    long timeInterval = time - recordStartTime;

                    // Stop the recording just before the one-minute limit
                    if (timeInterval >= 59800L) {
                        if (!isClassicLayout()) {
                            recordProgressDialog.resetDialog();
                        }
                        stopRecording();
                        // Breaking here skips the re-post below, so progress ticks end with the
                        // recording.
                        break;
                    }

                    // Ticks are re-posted only while isLocked is true, so clearing it ends the
                    // loop without removing anything from the queue.
                    if (isLocked) {
                        if (isClassicLayout() && titleView != null) {
                            // Formatting the elapsed milliseconds in UTC keeps the local zone
                            // offset out of a duration. For example, 75000 ms shows as "1:15".
                            titleView.setText(DateFormatUtils.formatUTC(timeInterval, "m:ss"));
                        }
                        // The message being handled cannot be sent again, so a fresh one is taken
                        // for the next tick, 200 ms later.
                        msg = obtainMessage(MSG_CODE_RECORDING_PROGRESS);
                        sendMessageDelayed(msg, 200L);
                    }
                    break;
                case MSG_CODE_LOAD_MORE:
                    int lastItemCount = chatListView.getCount();
                    chatAdapter.showMore();
                    chatAdapter.notifyDataSetChanged();
                    // After showMore the list holds more rows, so selecting the growth in row
                    // count lands on the row that was first before, if the new rows sit above it.
                    // For example, 20 rows growing to 35 selects row 15.
                    chatListView.setSelection(chatListView.getCount() - lastItemCount);
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_CODE_RELEASE_BLOCK_INPUT:
                    // Drops any other queued release so an earlier post cannot reset the input
                    // mode again later.
                    uiHandler.removeMessages(MSG_CODE_RELEASE_BLOCK_INPUT);
                    mHoldingVoice = false;
                    mLockRecording = false;
                    mTapped = false;
                    if (!mHoldingVoice && !mLockRecording) {
                        setTextOrVoiceMode(false);
                    }
                    break;
                case MSG_CODE_HOLD_TO_TALK_STOP:
                    // Drops any other queued stop so it fires at most once from this point.
                    uiHandler.removeMessages(MSG_CODE_HOLD_TO_TALK_STOP);
                    // While recording is locked, a hold-to-talk stop is ignored and the flags are
                    // left as they are.
                    if (mLockRecording) {
                        return;
                    }
                    if (isLocked) {
                        stopRecording();
                    }
                    mHoldingVoice = false;
                    mLockRecording = false;
                    mTapped = false;
                    setTextOrVoiceMode(false);
                    break;
                default:
                    break;
            }
        }
    };
    private ChatControllerImpl uiController;
    private ChatConfig uiConfig;

    private Handler uiHandler2;

    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", new Object[]{delegate});
        conversationDelegate = delegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // attachButton is null until the view exists, so the toolbar state is saved only when
        // there is one.
        if (attachButton != null) {
            outState.putBoolean(ARG_TOOLBAR_STATE, attachButton.isSelected());
        }
        outState.putInt(STATE_CHAT_OPTION, inputMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The arguments must carry a user binder. The presenter cannot be initialized without it.
        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_USERBINDER));

        mPresenter = new ChatPresenterImpl();
        ((ChatPresenter) mPresenter).initialize(userBinderVO.toUserBinder());
        BusProvider.getInstance().register(this);

        initialized = false;

        // Restores the mode saved in onSaveInstanceState, with the same default of 2 as the field.
        if (savedInstanceState != null) {
            inputMode = savedInstanceState.getInt(STATE_CHAT_OPTION, 2);
        } else {
            inputMode = 2;
        }

        // initialize the mention pop adapter
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        // The lookup can return null. uiConfig then stays null, and code that reads it has to
        // allow for that.
        uiController = ((ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId2(), "ChatController"));
        if (uiController != null) {
            uiConfig = uiController.getChatConfig();
        }

        if (super.getArguments().containsKey(ARG_BINDER_FEED)) {
            BinderFeedVO feedVo = Parcels.unwrap(super.getArguments().getParcelable(ARG_BINDER_FEED));
            feedEntity = feedVo.toBinderFeed();
        } else if (super.getArguments().containsKey(ARG_BINDER_FLOW)) {
            BinderFlowVO flowVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_BINDER_FLOW));
            feedEntity = flowVO.toBinderFlow();
        } else if (super.getArguments().containsKey(ARG_BINDER_TODO)) {
            BinderTodoVO todoVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_BINDER_TODO));
            feedEntity = todoVO.toBinderTodo();
        }
        Log.d(TAG, "onCreate() done");
    }

    private void initVoiceFeedHelper() {
        // Created at most once. onDestroy nulls it, so a later call builds a new one.
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    // VoiceFeedHelper.OnVoiceCommentListener
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder holder = null;
        if (chatListView != null && chatAdapter != null) {
            int displayPosition = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
            if (displayPosition >= chatListView.getFirstVisiblePosition() && displayPosition <= chatListView.getLastVisiblePosition()) {
                // Child indexes count from the first visible row. Rows outside the visible range
                // have no child view and are not updated.
                View view = chatListView.getChildAt(displayPosition - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                holder = vh.voiceCommentHolder;
            }
        }
        // Row views are reused while scrolling, so the play button's tag must still be this feed
        // before its state is updated.
        if (holder != null && holder.ivPlay.getTag() == feed) {
            holder.updateAudioState(feed);
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        playNextFeed(feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        footerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        dividerView = footerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created anew in every onCreate, so a description editor the
        // FragmentManager has restored is handed the current presenter.
        Fragment detailFragment = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (detailFragment instanceof BinderDescriptionEditorFragment) {
            BinderDescriptionEditorFragment df = ((BinderDescriptionEditorFragment) detailFragment);
            df.setChatPresenter(mPresenter);
        }
    }

    /* Lifecycle */
    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.setFront(false);
        }
        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            stopVoicePlayback();
        }
        // A locked recording in progress is discarded on pause, not kept, and its progress ticks
        // are cancelled.
        if (isLocked) {
            discardRecording();
            if (uiHandler != null)
                uiHandler.removeMessages(MSG_CODE_RECORDING_PROGRESS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAddPanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Images are recycled before the adapter is unregistered and cleaned up, and the field is
        // nulled so later callbacks skip it.
        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter.cleanup();
            chatAdapter = null;
        }
        feedEntity = null;
        PageFeedShareHelper.getInstance().cleanup();
        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        synchronized (this) {
            if (uiHandler2 != null) {
                // A null token removes every pending callback and message on this handler.
                uiHandler2.removeCallbacksAndMessages(null);
            }
            if (memberTimestamps != null) {
                memberTimestamps.clear();
            }
        }
        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Unread messages are cleared while the presenter is still attached, before the views
            // are torn down.
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (uiHandler != null) {
            // Removes a pending load-more so it cannot touch the list after the views are cleaned
            // up.
            uiHandler.removeMessages(MSG_CODE_LOAD_MORE);
        }
        cleanupViews();
    }

}
