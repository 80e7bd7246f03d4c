package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import java.util.HashMap;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter> implements
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {
    public static final String TAG = "chat_fragment";
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102;
    public static final int RECORD_STATE_HOLD = 103;
    public static final int RECORD_STATE_RECORDING = 104;
    /**
     * Format pattern for draft keys: formatting with an id "x" gives "C_x".
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

    private TextView titleView;
    private TextView headerTitle;
    private ImageView avatarView;
    private RelativeLayout inputBar;
    private BrandingImageButton sendButton;
    private int inputMode = 2;
    private View editChatLayout;
    private View cancelPanel;
    private BrandingImageButton attachButton;
    private ImageButton voiceButton;
    private LinearLayout attachLayout;
    private EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;
    private ListView chatListView;
    private boolean isClassicLayout = false;
    private LinearLayout chatLayout;
    private TextView dateText;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long lastActionTime = 0L;
    private Handler handler;
    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage currentPage = null;
    private BinderFeed editingFeed = null;
    private String draftText = null;
    private View chatInputView;
    private View pendingTransactionsView;
    private View footerView;
    private View dividerView;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView messageRichText;
    private AlertDialogFragment alertDialog;
    private boolean isInitialized = false;
    private float touchDownX;
    private float touchDownY;
    // set once the finger has moved too far, so the gesture counts as scrolling
    private boolean contextMenuDisabled;
    /**
     * Compared directly with MotionEvent coordinates, so it is in raw pixels. It is static and so
     * shared by every instance.
     */
    private static int touchSlop = 20;
    private AlphaAnimation blinkAnimation;
    private float dragOffsetX = 0.0F;
    private float dragOffsetY = 0.0F;
    private ImageView micIcon;
    private int[] location = new int[2];
    private TextView recordTimeText;
    private int listPadding = 0;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private LinearLayout inputLayout;
    private LinearLayout inputLayout2;
    private LinearLayout sendLayout;
    private EmojiconsFragment emojiconsFragment;
    private CheckableImageButton emojiButton;
    private TextView saveText;
    private ImageView checkIcon;
    private ImageView closeIcon;
    private ImageView cancelButton;

    /**
     * Track finger so we don't handle context menu when scrolling
     * @param view - original view
     * @param motionEvent - the touch event
     * @return - result of the view's own touch handling
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Records the start point that later moves are measured against.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        }
        // Once set, the flag is not rechecked for the rest of the gesture, so moving back near the
        // start point does not re-enable the context menu.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !contextMenuDisabled) {
            float diffX = Math.abs(motionEvent.getX() - touchDownX);
            float diffY = Math.abs(motionEvent.getY() - touchDownY);
            // Either axis alone beyond touchSlop counts as scrolling: a down at (100,100) and a
            // move to (110,125) gives diffY 25 > 20, so the context menu is disabled even though
            // diffX is only 10.
            if (diffX > touchSlop || diffY > touchSlop) {
                contextMenuDisabled = true;
            }
        }
        // Cleared on release so the next gesture starts enabled; a cancelled gesture keeps the
        // flag until the next ACTION_DOWN.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
        // This listener only observes, so the view's own handling still runs and decides whether
        // the event is consumed.
        return view.onTouchEvent(motionEvent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji picker callbacks are ignored while no input field is assigned.
        if (inputEditText != null) {
            EmojiconsFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null) {
            EmojiconsFragment.backspace(inputEditText);
        }
    }
}
