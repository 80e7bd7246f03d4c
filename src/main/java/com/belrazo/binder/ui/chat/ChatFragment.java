package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;
import com.bumptech.glide.Glide;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;

import ezvcard.VCard;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * Hosts the chat feed list and builds its long-press context menu. The menu depends on feed type,
 * member privileges, feature flags and the optional ChatConfig.
 *
 * Displays chat messages to a user
 *
 * Chat screen fragment. It shows the feed list and the message input and routes list, emoji and
 * voice callbacks through ChatPresenter.
 *
 * Chat screen for a binder. Besides its own view, it is the single listener for list-item taps,
 * emoji picks, voice comments and the buttons of every dialog it shows.
 *
 * Chat screen fragment. It routes list-item actions such as opening, sharing, copying, downloading
 * and deleting to the presenter or to navigation, and it receives the presenter's results through
 * ChatView.
 *
 * The Chat Fragment to display the feed list with a chat view
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {
    /**
     * Log tag passed to every Log call in this class.
     */
    public static final String TAG = "chat_fragment";
    /**
     * Values passed to updateRecordButton to choose the voice button's icon, background and tint;
     * only their distinctness matters, and RECORD_STATE_NORMAL and RECORD_STATE_PRE_RECORD end up
     * looking the same because of the switch's fall-through.
     */
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102;
    public static final int RECORD_STATE_HOLD = 103;
    public static final int RECORD_STATE_RECORDING = 104;
    /**
     * Format of the GlobalSettings key for one binder's unsent draft; saveDraft and restoreDraft
     * fill in the binder id, so a binder id of abc gives the key C_abc.
     */
    public static final String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * Fragment-manager tag of the description editor dialog; editDescription removes any earlier
     * instance under it, and onActivityCreated finds it again after recreation to hand it the new
     * presenter.
     */
    public static final String TAG_DESCRIPTION_EDITOR = "descriptionEditor";

    /**
     * Elapsed-time label of the classic input layout; the recording tick writes m:ss into it. It
     * is bound to the same view as recordTimerText.
     */
    private TextView recordTimerView;
    private TextView headerTitle;
    private ImageView recordIndicator;
    private RelativeLayout recordBar;
    /**
     * The send button, the same view as sendButton2. The text watcher, setTextOrVoiceMode,
     * switchInputLayout and onViewCreated all change its visibility, so a change to one of them
     * has to respect the others.
     */
    private BrandingImageButton sendButton;
    // 0: create a todo, 1 or 2: create a comment
    private int inputMode = INPUT_NORMAL;
    /**
     * Bar with Cancel and Save that replaces the normal input controls while an existing comment
     * is being edited; switchInputLayout shows and hides it.
     */
    private View editChatLayout;
    /**
     * Pending-invites banner, the same view as pendingInvitesHolder; showPendingInvites shows it
     * only for a positive count and its close button hides it.
     */
    private View invitesBanner;
    /**
     * Add button whose selected state is the open state of the add-file panel: refreshAddPanel
     * shows the panel while it is selected, and onSaveInstanceState stores the state under
     * ARG_TOOLBAR_STATE so setupAddButton can restore it after recreation.
     */
    private BrandingImageButton attachButton;
    private ImageButton voiceButton;
    /**
     * Emoji panel, the same view as emojiconLayout; it is visible only while emojiButton is
     * checked, and opening it closes the add-file panel, just as opening the add-file panel closes
     * it.
     */
    private LinearLayout emojiPanel;
    /**
     * Message input; its adapter offers members and bots for @-mentions, and its text is what
     * submitComment sends and saveDraft stores.
     */
    private EmojiconAutoMentionedTextView inputEditText;
    /**
     * Content of the add-file panel, a child fragment placed in layout_chat_buttons and found
     * again by its class-name tag after recreation.
     */
    private FileImportFragment fileImportFragment;
    private ListView chatListView;
    private boolean isClassicLayout = false;
    private LinearLayout chatLayout;
    /**
     * Floating date label: shown when the user starts a touch scroll, hidden when scrolling goes
     * idle, and set to the created time of the first visible feed on each scroll-state change.
     */
    private TextView dateText;
    // members currently typing, with the time they started typing
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long lastActionTime = 0L;
    private Handler handler;
    /**
     * Target of the next download. onDownloadRes checks selectedFeed, then selectedFile, then
     * currentPage and uses the first one that is set; each download callback clears the field it
     * used.
     */
    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage currentPage = null;
    /**
     * Feed whose comment is being edited, or null. While it is set, saveDraft stores no draft, the
     * text watcher leaves the send button alone, and Save sends an update for this feed instead of
     * a new message.
     */
    private BinderFeed editingFeed = null;
    /**
     * Compared with the input text on save. StringUtils.equals is null-safe, and equal text
     * cancels the edit instead of submitting it.
     *
     * Holds the text loaded into the input when an edit starts.
     */
    private String textBeforeEdit = null;
    /**
     * Pending-documents banner, the same view as pendingDocumentsHolder; showPendingDocuments and
     * its close button change its visibility.
     */
    private View documentsBanner;
    /**
     * Pending-transactions banner, the same view as transactionHolder; showPendingTransactions and
     * its close button change its visibility.
     */
    private View pendingTransactionsView;
    /**
     * Load-more footer inflated in onCreateView and added below the list in onViewCreated;
     * loadMoreProgress is its spinner.
     */
    private View footerView;
    private View loadMoreProgress;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView messageRichText;
    /**
     * Keeps the cancel-upload confirmation built by showCancelUploadDialog; cleared in onDestroy.
     */
    private AlertDialogFragment alertDialog;
    private boolean isInitialized = false;
    /**
     * Where the last ACTION_DOWN landed on the list; onTouch measures finger drift from here.
     */
    private float touchDownX;
    private float touchDownY;
    // set once the finger has moved too far, so the gesture counts as scrolling
    private boolean contextMenuDisabled;
    /**
     * Drift, in the touch event's pixel units, allowed on either axis before a press counts as a
     * scroll: moving 21 px sideways disables the context menu, moving exactly 20 px does not.
     */
    private static int touchSlop = 20;
    /**
     * Blink of the record indicator in the classic layout; startRecording starts a new one, and
     * stopRecording and discardRecording cancel it.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * Rest positions of the voice button and the record bar, captured on the first touch of the
     * voice button while still 0; resetVoiceButton slides both back to them.
     */
    private float voiceButtonStartX = 0.0F;
    private float recordBarStartX = 0.0F;
    /**
     * Floating 88 dp microphone added to the window's decor view; while a recording is held it is
     * shown centred over the voice button by translation.
     */
    private ImageView micIcon;
    /**
     * Reusable buffer for getLocationInWindow in updateVoiceButtonPosition, holding x then y.
     */
    private int[] location = new int[2];
    private TextView recordTimeText;
    // 在限宽的情况下, ListView两侧的padding
    private int listPadding = 0;
    /**
     * Host controller registered under this binder id with ActionListenerManager. Its listeners,
     * when set, replace the default handling of add-files, 2FA, to-dos, meets, missed calls,
     * avatar long clicks and copy events. It can be null.
     */
    private ChatControllerImpl chatController;
    /**
     * Host chat options taken from chatController; null when no controller was found, and then
     * each reader falls back to a Flaggr flag or a fixed default.
     */
    private ChatConfig chatConfig;
    private LinearLayout inputLayout;
    /**
     * Panel that hosts the file importer, the same view as chatButtonsLayout.
     */
    private LinearLayout addFilePanel;
    /**
     * Row holding the text input, also used as commentPanel; switchInputLayout resets its margins
     * when leaving the edit bar.
     */
    private LinearLayout sendLayout;
    private EmojiconsFragment emojiconsFragment;
    /**
     * Emoji toggle; its checked state means the emoji panel should be open.
     */
    private CheckableImageButton emojiButton;
    /**
     * Save action of the edit bar, handled under R.id.tv_save in onClick.
     */
    private TextView saveText;
    private ImageView checkIcon;
    private ImageView closeIcon;
    private ImageView cancelButton;
    private BrandingImageButton brandingButton;

    /**
     * Page states the fragment can be in; only one applies at a time.
     *
     * How openFeedEntity opens the target. RECORDING_PAGE opens the page and starts recording
     * automatically.
     */
    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE, // view page and start auto recording
        EDIT_PAGE,
    }

    /**
     * Builds the long-press menu of the chat list. Every item goes into group 1, the only group
     * onContextItemSelected forwards to handleContextItem, and each item id (100 and up) is a case
     * there, so a new id added here needs a matching case. An id keeps its action across feed
     * types: 110 always toggles the favourite and 102 always opens the flow with the keyboard up.
     */
    private View.OnCreateContextMenuListener contextMenuListener=new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // no context menu while it is disabled
            if( contextMenuDisabled){
                return;
            }

            // May be null; each privilege test below checks for null first, so missing privileges
            // simply hide the privileged items.
            BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();

            // The fragment's default context-menu handling runs before any item is added.
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The footer row carries no data item, so a long press on the load-more footer yields
            // null here and leaves the menu empty.
            DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(info.position);
            if (feed == null) {
                return;
            }

            // Favourite follows the enable_favorite flag unless a ChatConfig exists, in which case
            // the config decides in either direction.
            boolean hasFavorite = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
            if (chatConfig != null) {
                hasFavorite = chatConfig.isFavoriteEnabled();
            }

            // feedType, the decorated type, picks the branch below; origType, the type of the
            // server feed, splits some branches further.
            int feedType = feed.getFeedType();
            boolean bFlowBookmark = false;
            BinderFeed origFeed = feed.getOriginalFeed();
            BinderFlow flow = origFeed.getFlow();
            int origType = origFeed.getType();

            // bFlowBookmark is read only in branches that also require a flow, so its false
            // default never shows for a feed without one.
            if(flow != null) {
                bFlowBookmark = flow.isBookmarked();
            }

            // an expire time of -1 means no time limit
            int editExpiry = 30 * 60 * 1000;
            // Without a ChatConfig both windows are 30 * 60 * 1000 = 1,800,000 ms: a message
            // created 29 minutes ago can still be edited or deleted, one created 31 minutes ago
            // cannot.
            if (chatConfig != null) {
                editExpiry = chatConfig.getModifyExpireTime();
            }
            int deleteExpiry = 30 * 60 * 1000;
            if (chatConfig != null) {
                deleteExpiry = chatConfig.getDeleteExpireTime();
            }
            // Files have no deletion time limit (-1) unless ChatConfig sets one; the value goes to
            // isFileNotExpired.
            int deleteFileExpiry = -1;
            if (chatConfig != null) {
                deleteFileExpiry = chatConfig.getFileDeleteExpireTime();
            }
            // Share needs the presenter's share option, and a ChatConfig can only narrow it
            // further, never turn it on.
            boolean hasShare = (mPresenter != null && mPresenter.hasShareOption());
            if (chatConfig != null) {
                hasShare = hasShare && chatConfig.isShareFileEnabled();
            }
            // Adding a to-do from a message is allowed by default and only a ChatConfig can turn
            // it off; the presenter and write access are checked where the item is added.
            boolean hasTodo = true;
            if (chatConfig != null) {
                hasTodo = chatConfig.isTodoEnabled();
            }
            // Flow bookmarks follow the enable_bookmark flag alone; ChatConfig has no say.
            boolean hasBookmark = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);

            // Only the message branches (feed types 1 and 0) read this; when it is false they
            // return with an empty menu.
            boolean enableContextMenuOfMessage = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                enableContextMenuOfMessage = chatConfig.isMessageFeedMenuEnabled();
            }

            // add context menus according to feedtype
            if (feedType == 1) {
                // With message menus off nothing is added and the menu stays empty.
                if (!enableContextMenuOfMessage) {
                    return;
                }

                // Reply and flow bookmark need the message to belong to a flow; Reply also needs
                // the comment privilege and the enable_work_flow flag.
                if (flow != null) {

                    if( privileges != null && privileges.canCommentFile() && Flaggr.getInstance().isEnabled(R.bool.enable_work_flow))
                        menu.add(1, 102, 0, getString(R.string.Reply));

                    if (hasBookmark) {
                        if (bFlowBookmark) {
                            menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        }
                    }
                }

                if (hasFavorite) {
                    // The favourite item reuses the bookmark strings, picking the label from the
                    // feed's current favourite state; handleContextItem case 110 sends the
                    // opposite state.
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                // Copy to (103) forwards the message text to another binder and needs
                // canCopyToOtherBinder; plain Copy (100) is always offered once message menus are
                // on.
                if (privileges != null && privileges.canCopyToOtherBinder())
                    menu.add(1,
                            103, 0, getString(R.string.Copy_to));
                menu.add(1, 100, 0, getString(R.string.Copy));

                // Edit (111) is for the author only, in a writable binder, within the edit window;
                // an editExpiry of -1 skips the age test altogether.
                if (feed.isMyself() && isWritable() && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                    menu.add(1, 111, 0, getString(R.string.Edit));
                }

                // Add a To Do (104) creates a to-do titled with the message text; it needs the
                // presenter's to-do option, write access and hasTodo.
                if (mPresenter != null && mPresenter.hasTodo() && isWritable() && hasTodo) {
                    menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                }

                // Delete is offered to the author, or to anyone with canDeleteOthersMsg, within
                // the delete window and with content deletion enabled. enable_recall changes only
                // the label to Recall; the id stays 101, whose handler may ask for confirmation
                // first.
                if ((feed.isMyself() || !feed.isMyself() && privileges != null && privileges.canDeleteOthersMsg()) && (deleteExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= deleteExpiry)
                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    menu.add(1, 101, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
            } else if (feedType == 0) {
                // Feed type 0 offers the same Reply, bookmark and favourite items as type 1 but no
                // Copy, Copy to, Edit or Add a To Do, and its delete id 105 deletes without a
                // dialog and stops playback of the feed if it is the one playing.
                if (!enableContextMenuOfMessage) {
                    return;
                }

                if (flow != null) {

                    if( privileges != null && privileges.canCommentFile() && Flaggr.getInstance().isEnabled(R.bool.enable_work_flow))
                        menu.add(1, 102, 0, getString(R.string.Reply));

                    if (hasBookmark) {
                        if (bFlowBookmark) {
                            menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        }
                    }
                }

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if ((feed.isMyself() || !feed.isMyself() && privileges != null && privileges.canDeleteOthersMsg()) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpiry == -1 || System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime() <= deleteExpiry)) {
                    menu.add(1, 105, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
            } else if (feedType == 24) {
                // Feed type 24 is split by original type into three groups: the types listed here,
                // edited through id 121 and deleted through 119; the flow-attachment types below;
                // and type 260.
                if (origType == 630 || origType == 632 || origType == 635
                        || origType == 636 || origType == 637 || origType == 102) {

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    // Copy and Edit are withheld for audio comments; BinderFeedUtil.getComment
                    // picks the comment the original feed carries.
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed))) {
                        menu.add(1,
                                100, 0, getString(R.string.Copy));
                    }

                    // Edit and Delete are for the author only, in a writable binder; Delete
                    // additionally needs the delete window and the enable_delete_binder_content
                    // flag.
                    if (feed.isMyself() && isWritable()) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed)) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                            menu.add(1, 121, 0, getString(R.string.Edit));
                        }

                        if ((feed.isMyself() || !feed.isMyself() && privileges != null && privileges.canDelOthersFileComment())
                                && (deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry)
                                && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 119, 0, getString(R.string.Delete));
                        }
                    }
                } else if (origType == 640 || origType == 641 || origType == 642
                        || origType == 645 || origType == 646 || origType == 647) {

                    // These types carry a FlowReference; a deleted reference ends the menu with no
                    // items at all.
                    FlowReference flowRef = origFeed.getFlowReference();
                    if (flowRef.isDeleted()) {
                        return;
                    }

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    // Copy to (129) is offered without a privilege check and copies the
                    // reference's files and pages.
                    menu.add(1, 129, 0, getString(R.string.Copy_to));

                    // Download needs every referenced entity to allow saving to the album. The
                    // loop stops at the first one that does not; entities that are neither pages
                    // nor files leave the flag as it was, and an empty list keeps it true.
                    boolean isSaveToAlbumEnabled = true;
                    List<EntityBase> entities = flowRef.getFiles();
                    for ( EntityBase eb: entities ) {
                        if ( eb instanceof BinderPage) {
                            isSaveToAlbumEnabled = BinderPageUtil.canSaveToAlbum((BinderPage)eb);
                        } else if ( eb instanceof BinderFile ) {
                            isSaveToAlbumEnabled = BinderPageUtil.canSaveToAlbum(((BinderFile)eb).getPages());
                        }

                        if ( !isSaveToAlbumEnabled ) { break; }
                    }

                    // Share (131) needs the share option and canShareContent; Download (133) also
                    // needs the download feature, the config's download option and canDownload.
                    if(hasShare && (privileges != null && privileges.canShareContent())) {
                        menu.add(1, 131, 0, getString(R.string.Share));
                    }

                    if ( isSaveToAlbumEnabled && MXUIFeatureConfig.hasDownload()
                            && (chatConfig == null || chatConfig.isDownloadEnabled()) && (privileges != null && privileges.canDownload()) ) {
                        menu.add(1, 133, 0, getString(R.string.Download));
                    }

                    // Delete (120) is for the author, or for members with canDelOthersFile, while
                    // the file deletion window has not passed.
                    if (feed.isMyself() || (!feed.isMyself() && privileges != null && privileges.canDelOthersFile())) {
                        if (isFileNotExpired(origFeed, deleteFileExpiry)) {
                            menu.add(1, 120, 0, getString(R.string.Delete));
                        }
                    }
                } else if (origType == 260) {
                    // For original type 260 a deleted feed gets no menu; otherwise Copy, Edit
                    // (123) and Delete (124) follow the same audio, author and window rules as the
                    // comment group above.
                    if(feed.isDeleted())
                        return;

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed))) {
                        menu.add(1,
                                100, 0, getString(R.string.Copy));
                    }

                    if (feed.isMyself() && isWritable()) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed)) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                            menu.add(1, 123, 0, getString(R.string.Edit));
                        }

                        if ((deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 124, 0, getString(R.string.Delete));
                        }
                    }
                }
            } else if (feedType == 11) {

                // Feed type 11 carries a to-do; a deleted feed gets no menu, and nothing is added
                // when the feed has no to-do.
                if(feed.isDeleted()) return;

                BinderTodo todo = origFeed.getTodo();
                if( todo != null ) {
                    // Reply (138) opens the to-do itself rather than a flow.
                    if( privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 138, 0, getString(R.string.Reply));
                    }

                    // Only original types 600 and 601 in this branch can be favourited.
                    if (origType == 600 || origType == 601) {
                        if (hasFavorite) {
                            menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                    }

                    // Copy to (107) and Delete (108) are offered only while the to-do is not
                    // completed.
                    if( !todo.isCompleted() ) {
                        if (privileges != null && privileges.canCopyToOtherBinder())
                            menu.add(1,
                                    107, 0, getString(R.string.Copy_to));

                        if (isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 108, 0,
                                    getString(R.string.Delete));
                        }
                    }
                }
            } else if (feedType == 8 ||
                    feedType == 5 ||
                    feedType == 10 ||
                    feedType == 7 ||
                    feedType == 12 ||
                    feedType == 28) {

                // ignore feed if not server feed
                if(!origFeed.isServerFeed()) {
                    // A feed that is not yet a server feed gets no menu at all.
                    return;
                }

                // While the resource is converting there is no Reply or bookmark, which matches
                // openFlow ignoring converting feeds.
                if (!feed.isResourceConverting() && flow != null) {
                    // Do not show reply action for non-preview-able file
                    boolean isNonPreviewFile = origFeed != null && origFeed.getFirstPage() == null;
                    Log.i(TAG, "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                            feedType, isNonPreviewFile);

                    // Reply shows for files that have a first page, or for any file when
                    // enable_comment_on_non_preview_file is on; a file with no first page and the
                    // flag off gets no Reply.
                    if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) ||
                            !isNonPreviewFile) &&
                            privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }

                    if (hasBookmark) {
                        if (bFlowBookmark) {
                            menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        }
                    }
                }

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                // The first page, if any, is checked for a geo address; with no pages, null is
                // passed to getGeoLocationAddress.
                BinderPage page = null;
                if (origFeed.getPages().size() > 0) {
                    page = origFeed.getPages().get(0);
                }
                String address = BinderPageUtil.getGeoLocationAddress(page);
                // A located page gets Copy address (115), and the Download test below requires an
                // empty address, so such a feed is never offered Download.
                if (!TextUtils.isEmpty(address))
                    menu.add(1, 115, 0, getString(R.string.copy_address));

                // Only feed type 7 gets Copy here; handleContextItem copies its web page URL
                // instead of comment text.
                if (feedType == 7)
                    menu.add(1,
                            100, 0, getString(R.string.Copy));

                // Copy to (117), Share (113), Add a To Do (139) and Download (114) each carry
                // their own privilege and option checks.
                if (privileges != null && privileges.canCopyToOtherBinder()) {
                    menu.add(1,
                            117, 0, getString(R.string.Copy_to));
                }

                if (hasShare && (privileges != null && privileges.canShareContent()))
                    menu.add(1, 113, 0, getString(R.string.Share));

                if (mPresenter != null && mPresenter.hasTodo() && isWritable() && hasTodo) {
                    menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
                }

                if (MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address)
                        && (chatConfig == null || chatConfig.isDownloadEnabled()) && (privileges != null && privileges.canDownload())) {
                    menu.add(1, 114, 0, getString(R.string.Download));
                }

                // Delete (136) needs write access, the deletion flag and an unexpired file window;
                // when the binder owner has a delegate, only the delegate or owner gets it,
                // otherwise any writer does.
                if (isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    if (isFileNotExpired(origFeed, deleteFileExpiry)) {
                        if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                            if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        } else {
                            menu.add(1, 136, 0, getString(R.string.Delete));
                        }
                    }
                }
            } else if (feedType == 9) {
                // Meet feeds get a menu only when enable_meet_feed_detail is on and the meet is
                // not deleted.
                if(!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail)) {
                    return;
                }

                if(origFeed.isMeetDeleted()) {
                    return;
                }

                if( (privileges != null && privileges.canCommentFile()) && flow != null) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                // Share (113) on a meet feed shares the meet URL, or fetches the recording URL for
                // original type 804; Edit (118) opens the meet editor when BinderUtil allows
                // editing the meet.
                if (hasShare)
                    menu.add(1, 113, 0, getString(R.string.Share));

                if (isWritable() && (BinderUtil.canEditMeet(origFeed.getMeet()))) {
                    menu.add(1, 118, 0, getString(R.string.Edit));
                }
            } else if (feedType == 22) {
                // A signature feed without a signature file gets no menu.
                SignatureFile sf = origFeed.getSignatureFile();
                if (sf == null) {
                    return;
                }
                int signStatus = sf.getSignStatus();
                // Items appear only for sign status 0 or 20, or for 30 when the feed is
                // self-signed; any other status leaves the menu empty.
                if (signStatus == 0 ||
                        signStatus == 20 ||
                        (signStatus == 30 && origFeed.isSelfSigned())) {

                    if (flow != null) {
                        if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file) &&
                                privileges != null && privileges.canCommentFile()) {
                            menu.add(1, 102, 0,
                                    getString(R.string.Reply));
                        }

                        if (hasBookmark) {
                            if (bFlowBookmark) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }

                    }
                    // hide the Favorite option for a sign file in status 0
                    if (hasFavorite && (signStatus != 0)) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    // Delete (134) is decided from the original signature file: its creator must
                    // be the current user, besides write access and the deletion flag.
                    SignatureFile postSF = origFeed.getOriginalSignatureFile();
                    // DO NOT show Delete option for a sign request in status 30
                    if (postSF.getSignStatus() != 30
                            && postSF.getCreator().isMyself() && isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        // The file deletion window applies to sign files as well.
                        if (isFileNotExpired(origFeed, deleteFileExpiry)) {
                            menu.add(1, 134, 0, getString(R.string.Delete));
                        }
                    }
                }

            } else if (feedType == 15) {
                // Feed type 15 offers Reply without checking for a flow; Edit (122) loads the
                // position comment, and Delete (135) goes through confirmDeleteFeed.
                if (privileges != null && privileges.canCommentFile()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (feed.isMyself() && isWritable()) {
                    // The flow's base object is read as a BinderComment for the audio check; audio
                    // comments cannot be edited.
                    if ( flow!=null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject()) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }

                    if ((deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 135, 0, getString(R.string.Delete));
                    }
                }
            } else if (feedType == 2) {
                // Feed type 2 follows the type-260 rules and reuses ids 123 and 124.
                if(feed.isDeleted())
                    return;

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed))) {
                    menu.add(1,
                            100, 0, getString(R.string.Copy));
                }

                if (feed.isMyself() && isWritable()) {
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed)) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                        menu.add(1, 123, 0, getString(R.string.Edit));
                    }

                    if ((deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 124, 0, getString(R.string.Delete));
                    }
                }
            } else if (feedType == 25) {
                // Feed type 25 splits on original type 605, which is edited as a to-do comment (id
                // 125 loads getTodoComment and submitComment routes 605 to updateTodoComment);
                // every other type here is a to-do attachment reference.
                if(feed.isDeleted())
                    return;

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (origFeed.getType() != 605) {

                    BinderReference ref = origFeed.getTodoReference();
                    // A deleted reference ends the menu, even after the favourite item has been
                    // added.
                    if( ref.isDeleted() ) {
                        return;
                    }

                    // Copy to (128), Share (130), Download (132) and Delete (127) act on the
                    // reference's files and pages; Delete follows the same owner-delegate rule as
                    // the file branch.
                    menu.add(1, 128, 0, getString(R.string.Copy_to));

                    boolean isSaveToAlbumEnabled = true;
                    List<EntityBase> entities = ref.getFiles();
                    for ( EntityBase eb: entities ) {
                        if ( eb instanceof BinderPage) {
                            isSaveToAlbumEnabled = BinderPageUtil.canSaveToAlbum((BinderPage)eb);
                        } else if ( eb instanceof BinderFile ) {
                            isSaveToAlbumEnabled = BinderPageUtil.canSaveToAlbum(((BinderFile)eb).getPages());
                        }

                        if ( !isSaveToAlbumEnabled ) { break; }
                    }

                    if(hasShare) {
                        menu.add(1, 130, 0, getString(R.string.Share));
                    }

                    if ( isSaveToAlbumEnabled && MXUIFeatureConfig.hasDownload() && (chatConfig == null || chatConfig.isDownloadEnabled()) ) {
                        menu.add(1, 132, 0, getString(R.string.Download));
                    }

                    if (isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                            if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                                menu.add(1, 127, 0, getString(R.string.Delete));
                            }
                        } else {
                            menu.add(1, 127, 0, getString(R.string.Delete));
                        }
                    }
                    return;
                }else {
                    // Type 605: Copy, Edit (125) and Delete (126) follow the comment rules used
                    // for the other comment branches.
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed))) {
                        menu.add(1,
                                100, 0, getString(R.string.Copy));
                    }

                    if (feed.isMyself() && isWritable()) {
                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed)) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }

                        if ((deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 126, 0, getString(R.string.Delete));
                        }
                    }
                }
            } else if (feedType == 27) {
                if(feed.isDeleted())
                    return;

                // For feed type 27 every item needs a flow; Reply is offered for original types
                // 740 and 627, and bookmark and Delete (137) only for 740, Delete only while its
                // flow is not completed.
                int type = feed.getOriginalFeed().getType();
                if (flow != null ) {

                    if ( type == 740 || type == 627 ) {
                        if ( privileges != null && privileges.canCommentFile()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                    }

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    if ( type == 740 ) {
                        if (hasBookmark) {
                            if (bFlowBookmark) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }

                        if(!flow.isCompleted()) {
                            if (isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 137, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }

            } else if (feedType == 29
                    || feedType == 31) {

                // Feed types 29 and 31 offer only Reply.
                if( privileges != null && privileges.canCommentFile())
                    menu.add(1, 102, 0, getString(R.string.Reply));
            }
        }
    };
    /**
     * Saved-state key for the add button's selected state.
     */
    private final static String ARG_TOOLBAR_STATE = "ToolbarState";
    /**
     * Saved-state key for inputMode.
     */
    private final static String STATE_CHAT_OPTION = "chat_option";
    /**
     * Required argument: the wrapped UserBinderVO of this chat, unwrapped in onCreate, getBinderId
     * and getUserBinder.
     */
    private final static String ARG_USERBINDER = "UserBinderVO";
    /**
     * Optional arguments naming a feed, flow or to-do to scroll to; onCreate uses only the first
     * present, in this order, and updateListUI scrolls to it.
     */
    private final static String ARG_BINDER_FEED = "BinderFeedVO";
    private final static String ARG_BINDER_FLOW = "BinderFlowVO";
    private final static String ARG_BINDER_TODO = "BinderTodoVO";
    /**
     * What values of uiHandler; MSG_CODE_LOAD_MORE shares the value 2 with MSG_CLEAR_TYPING_USER,
     * which cannot clash because the two go to different handlers.
     */
    private final static int MSG_CODE_RECORDING_PROGRESS = 0;
    private final static int MSG_CODE_LOAD_MORE = 2;
    private final static int MSG_CODE_RELEASE_BLOCK_INPUT = 3;
    private final static int MSG_CODE_HOLD_TO_TALK_STOP = 4;

    /**
     * Adapter for the list, created in onViewCreated and set to null in onDestroy, which is why
     * callbacks check it for null.
     */
    private ChatAdapter chatAdapter;
    private View chatControlLayout;
    /**
     * Text input row, the same view as sendLayout.
     */
    private LinearLayout commentPanel;
    private RelativeLayout attachPanel;
    private SwipeRefreshLayout refreshLayout;
    private ImageView sendIcon;
    private RelativeLayout recordPanel;
    private boolean isPanelShown = false;

    /**
     * Hold-to-talk button (btn_hold_talk); setTextOrVoiceMode and handleAvatarLongClick show and
     * hide it.
     */
    private View recordView;
    private TextView recNumTextView;
    /**
     * Dialog shown while holdTalkButton is held; cleanupViews dismisses it with the view.
     */
    private AudioRecordProgressDialog recordProgressDialog;
    /**
     * True from startRecording until stopRecording or discardRecording; it gates the recording
     * tick, the release handling and the discard in onPause.
     */
    private boolean isRecordingVoice;
    private boolean mHoldingVoice;
    private boolean mLockRecording = false;
    private boolean mTapped = false;
    /**
     * Holds the last value given to setTextOrVoiceMode: true while voice mode is on.
     */
    private boolean isKeyboardMode = false;
    /**
     * Start time of the current recording; 0 makes the next tick take the current time as the
     * start.
     */
    private long recordStartTime = 0L;

    /**
     * Feed, flow or to-do from the arguments that updateListUI scrolls to; cleared in onDestroy.
     */
    private EntityBase feedEntity = null;
    private ProgressBar loadingProgress;

    private DecoratedFeed mPendingFeed;

    /**
     * Members and bots offered for @-mentions; its original values turn mentions in sent text into
     * user ids.
     */
    private MentionedPeopleAdapter mentionAdapter;

    private boolean initialized;
    private long updateTimestamp = 0L;

    /**
     * Plays voice feeds; created on first playback and released in onDestroy. It reports back
     * through onPlayStateChanged and onPlayCompleted.
     */
    private VoiceFeedHelper voiceFeedHelper;
    /**
     * Host delegate given by setDelegate; used for permission requests, opening to-dos, adding
     * members and jumping to a binder after a copy. Every use checks it for null.
     */
    private ConversationModelDelegate conversationDelegate;

    /**
     * Runs on the looper of the thread that constructs the fragment. It handles the recording
     * tick, load-more, the release of a tap-started voice mode and the delayed stop after a held
     * recording.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_RECORDING_PROGRESS:
                    // Each tick re-posts itself 200 ms later while recording; the first tick after
                    // startRecording finds recordStartTime at 0 and starts the clock there.
                    long time = System.currentTimeMillis();
                    if (recordStartTime == 0L) {
                        recordStartTime = time;
                    }
                    // Elapsed time of the recording; with ticks at least 200 ms apart, the 59,800
                    // ms limit below is reached no earlier than the 300th tick.
                    long timeInterval = time - recordStartTime;

                    // Stop the recording just before the one-minute limit
                    if (timeInterval >= 59800L) {
                        // Only the default layout resets the progress dialog before the recording
                        // is stopped and sent.
                        if (!isClassicLayout()) {
                            recordProgressDialog.resetDialog();
                        }
                        stopRecording();
                        break;
                    }

                    // Ticks are re-posted only while isRecordingVoice is true, so clearing it ends the
                    // loop without removing anything from the queue.
                    if (isRecordingVoice) {
                        if (isClassicLayout() && recordTimerView != null) {
                            // 75,000 ms of recording shows as 1:15.
                            recordTimerView.setText(DateFormatUtils.formatUTC(timeInterval, "m:ss"));
                        }
                        msg = obtainMessage(MSG_CODE_RECORDING_PROGRESS);
                        sendMessageDelayed(msg, 200L);
                    }
                    break;
                case MSG_CODE_LOAD_MORE:
                    // Reveals more rows and then selects the count difference: if 20 older rows
                    // appear above 40, selecting row 20 keeps the previously top row in place; the
                    // refresh spinner stops afterwards.
                    int lastItemCount = chatListView.getCount();
                    chatAdapter.showMore();
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatListView.getCount() - lastItemCount);
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_CODE_RELEASE_BLOCK_INPUT:
                    // Posted 3 s after a single tap put the classic layout into voice mode; when
                    // it fires, the tap-started voice mode ends and every press flag is cleared. A
                    // long press or double tap removes it first.
                    uiHandler.removeMessages(MSG_CODE_RELEASE_BLOCK_INPUT);
                    isHoldingTalk = false;
                    isRecordingLocked = false;
                    isTapHandled = false;
                    if (!isHoldingTalk && !isRecordingLocked) {
                        setTextOrVoiceMode(false);
                    }
                    break;
                case MSG_CODE_HOLD_TO_TALK_STOP:
                    // Posted 300 ms after the finger leaves a held voice button. If recording
                    // became locked in the meantime it returns and leaves recording running;
                    // otherwise it stops a running recording and goes back to text mode.
                    uiHandler.removeMessages(MSG_CODE_HOLD_TO_TALK_STOP);
                    if (isRecordingLocked) {
                        return;
                    }
                    if (isRecordingVoice) {
                        stopRecording();
                    }
                    isHoldingTalk = false;
                    isRecordingLocked = false;
                    isTapHandled = false;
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

    /**
     * What values of typingHandler.
     */
    private static final int MSG_ADD_TYPING_USER = 1;
    private static final int MSG_CLEAR_TYPING_USER = 2;

    /**
     * Seconds a typing member stays listed; multiplied by 1000 it gives the 7000 ms used both to
     * drop stale entries and to delay the clearing of the indicator.
     */
    private static final int TYPING_USER_EXPIRE_TIME_IN_SECS = 7;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicatorView;

    private Button holdTalkButton;
    private TextView voiceRecordHoldInfoText;
    private TextView recordTimerText;
    private LinearLayout chatButtonsLayout;
    private LinearLayout emojiconLayout;
    private View inputTextLayout;
    private View pendingInvitesHolder;
    private View pendingDocumentsHolder;
    private View transactionHolder;

    /**
     * Handler created in onViewCreated that keeps memberTimestamps and the typing indicator up to
     * date; cleanupViews clears its queue.
     */
    private Handler typingHandler;
    private DecoratedFeed pendingFeed;
    private TextView unreadBadgeText;
    private FlexibleRichTextView transactionText;
    private ImageView waterMarkIcon;
    private ImageView closeInviteNotificationButton;
    private ImageView closeDocNotificationButton;
    private ImageView closeTransactionButton;
    /**
     * True while the finger holds the voice button after a long press, or holds holdTalkButton.
     */
    private boolean isHoldingTalk;
    private LinearLayout unreadBadgeLayout;
    private LinearLayout typingIndicatorLayout;
    private TextView typingIndicatorText;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }
    private BrandingImageButton sendButton2;

    /**
     * Input modes for inputMode: INPUT_TODO makes submitComment create a to-do, while INPUT_SILENT
     * and INPUT_NORMAL both send a message and differ only in the notification flag set through
     * setNotificationOff.
     */
    private static final int INPUT_TODO = 0;
    private static final int INPUT_SILENT = 1;
    private static final int INPUT_NORMAL = 2;
    private View layoutEmojicons;

    private Handler indicatorHandler;

    /**
     * Set by a double tap on the voice button: recording keeps running after the finger lifts
     * until a tap or a double tap stops it.
     */
    private boolean isRecordingLocked = false;

    private ChatAdapterHolderFlag holderFlagUnused;
    /**
     * SPUtils key, default true, that lets the add-button tip show; dismissing the tip writes
     * false, so it shows until it is first dismissed.
     */
    private static final String SHOWN_SHARING_CONTENT_TIPS = "sharing_content_tips";
    /**
     * Request codes of the file picker and the camera, both handled in onActivityResult.
     */
    private static final int REQUEST_PICK_FILES = 140;
    private static final int REQUEST_TAKE_MEDIA = 141;
    /** The file the camera app is asked to write the photo or video taken into. */
    private File cameraFile;
    private BrandingImageButton actionButton;
    private LinearLayout attachedContentContainer;
    private TextView pageNumText;
    private boolean isPageLoaded = false;
    /**
     * Set by the first confirmed single tap on the voice button so a second tap is ignored until
     * the flags are reset.
     */
    private boolean isTapHandled = false;

    private TextView titleText;
    private ImageView avatarImage;
    private ImageButton toggleButton;
    private Handler mainHandler;
    private DecoratedFeed currentFeed = null;
    private BinderFile currentFile = null;
    private String pendingMessage = null;
    private View containerView;
    private FlexibleRichTextView richTextView;
    private boolean isActive = false;

    private RelativeLayout containerLayout;

    private boolean toggled = false;

    private long timestamp = 0L;
    private FlexibleRichTextView pendingTransactionsText;

    /**
     * Track finger so we don't handle context menu when scrolling
     * @param view - original view
     * @param motionEvent - the touch event
     * @return - result of the view's own touch handling
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A new press clears the scroll flag and records where it started.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        }
        // Once the drift passes touchSlop on either axis, the flag stays set until the finger
        // lifts or presses again.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !contextMenuDisabled) {
            float diffX = Math.abs(motionEvent.getX() - touchDownX);
            float diffY = Math.abs(motionEvent.getY() - touchDownY);
            if (diffX > touchSlop || diffY > touchSlop) {
                contextMenuDisabled = true;
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;
        }
        // Hands the event on to the list itself so scrolling and long-press keep working;
        // returning its result means this listener never consumes an event on its own.
        return view.onTouchEvent(motionEvent);
    }

    /**
     * Inserts the picked emoji into the input; before the input exists the pick is dropped.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEditText != null) {
            EmojiconsFragment.input(inputEditText, emojicon);
        }
    }

    /**
     * Passes the emoji panel's backspace key on to the input.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null) {
            EmojiconsFragment.backspace(inputEditText);
        }
    }

    /**
     * Called by the host; until it is, actions that need the delegate, such as permission
     * requests, opening to-dos and adding members, do nothing.
     */
    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", new Object[]{delegate});
        conversationDelegate = delegate;
    }

    /**
     * onCreate reads inputMode back from this bundle and initInputView reads the add button's
     * state back from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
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
        // The UserBinderVO argument is required; the rest of the fragment derives the binder id
        // and the UserBinder from it.
        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_USERBINDER));

        // A fresh presenter per fragment instance; it receives the view later, at the end of
        // onViewCreated.
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(userBinderVO.toUserBinder());
        // Registered here and unregistered in onDestroy; the two calls must stay in matching
        // lifecycle methods.
        BusProvider.getInstance().register(this);

        initialized = false;

        // Restores the mode saved in onSaveInstanceState, defaulting to INPUT_NORMAL like the field.
        if (savedInstanceState != null) {
            inputMode = savedInstanceState.getInt(STATE_CHAT_OPTION, INPUT_NORMAL);
        } else {
            inputMode = INPUT_NORMAL;
        }

        // initialize the mention pop adapter
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        // The lookup can return null. chatConfig then stays null, and code that reads it has to
        // allow for that.
        chatController = ((ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController"));
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Only the first of the feed, flow and to-do arguments present is used, in that order;
        // feedEntity is what updateListUI scrolls to.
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
        // Created on first need and kept until onDestroy releases it.
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    // VoiceFeedHelper.OnVoiceCommentListener
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        // Looks for the feed's row among the rows on screen; rows scrolled off are not touched.
        VoiceFeedHolder holder = null;
        if (chatListView != null && chatAdapter != null) {
            int displayPosition = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
            // Maps the adapter position to a child index: display position 15 with the first
            // visible row at 12 is child 3.
            if (displayPosition >= chatListView.getFirstVisiblePosition() && displayPosition <= chatListView.getLastVisiblePosition()) {
                View view = chatListView.getChildAt(displayPosition - chatListView.getFirstVisiblePosition());
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                holder = vh.voiceCommentHolder;
            }
        }
        // The play button's tag must still be this feed, so a recycled row now showing another
        // feed is left alone.
        if (holder != null && holder.ivPlay.getTag() == feed) {
            holder.updateAudioState(feed);
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
        // Playback moves on to the next feed through playNextFeed.
        playNextFeed(feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated without a parent because ListView.addFooterView attaches it later
        // in onViewCreated.
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        footerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadMoreProgress = footerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the fragment manager restores the editor dialog, but the presenter is a
        // new one, so the editor is given the current presenter.
        Fragment detailFragment = getFragmentManager().findFragmentByTag(TAG_DESCRIPTION_EDITOR);
        if (detailFragment instanceof BinderDescriptionEditorFragment) {
            BinderDescriptionEditorFragment df = ((BinderDescriptionEditorFragment) detailFragment);
            df.setChatPresenter(mPresenter);
        }
    }

    /* Lifecycle */
    @Override
    public void onPause() {
        // Tells the presenter the chat is no longer in front, stops voice playback when the
        // helper's isScreenOn reports true, and discards any recording in progress.
        super.onPause();
        if (mPresenter != null) {
            mPresenter.setFront(false);
        }
        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            stopVoicePlayback();
        }
        // A recording in progress is discarded on pause, not kept, and its progress ticks
        // are cancelled.
        if (isRecordingVoice) {
            discardRecording();
            if (uiHandler != null)
                uiHandler.removeMessages(MSG_CODE_RECORDING_PROGRESS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the add-file panel back in line with the add button's selected state.
        refreshAddPanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        // Files shared into the app ("open in") for this chat go up once it shows.
        if (getArguments().containsKey("extra_open_in_binder")) {
            checkOpenIn();
        }
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        // Unregistered first, before the adapter and helpers an event might reach are torn down.
        BusProvider.getInstance().unregister(this);
        if (chatAdapter != null) {
            // The adapter's images are recycled, it is detached and nulled; later callbacks see
            // null and skip.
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
        // Same lock as typingHandler uses for memberTimestamps.
        synchronized (this) {
            if (uiHandler2 != null) {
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
        // The draft is saved before super.onDestroyView and cleanupViews, while the input still
        // holds its text; unread messages are cleared with the presenter.
        saveDraft();
        if (mPresenter != null) {
            mPresenter.clearUnreadMessages();
        }
        super.onDestroyView();
        if (uiHandler != null) {
            // A pending load-more would touch the list and the refresh layout after the views are
            // gone.
            uiHandler.removeMessages(MSG_CODE_LOAD_MORE);
        }
        cleanupViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);

        if (chatConfig != null) {
            // A colour of 0 counts as not set, so only a non-zero config colour replaces the
            // layout's background.
            if (chatConfig.getChatBackgroundColor() != 0) {
                chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
            }
        }

        // The input area is inflated once from the default or the classic layout; ids looked up in
        // stubRoot without a null check must exist in both layouts.
        final ViewStub stub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        int layout = R.layout.layout_chat_input_default_style;
        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layout = R.layout.layout_chat_input_style_classic;
        }
        stub.setLayoutResource(layout);
        final View stubRoot = stub.inflate();

        recordPanel = (RelativeLayout) stubRoot.findViewById(R.id.layout_voice_record);
        sendLayout = (LinearLayout) stubRoot.findViewById(R.id.layout_send_text);

        chatControlLayout = stubRoot.findViewById(R.id.layout_chat_control);
        // Hidden until refreshSendChatUI or showBinderMemberPrivileges decides the user may chat
        // or upload.
        chatControlLayout.setVisibility(View.GONE);

        editChatLayout = stubRoot.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);

        stubRoot.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveText = (TextView) stubRoot.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        // The fragment's onTouch tracks finger drift so a scroll does not raise the context menu.
        chatListView.setOnTouchListener(this);
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // When a row goes to the scrap heap its picture load is cleared through Glide, so
                // a reused row does not receive an old image.
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag(R.id.tag_key_2);
                if (holder != null && holder.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.pic);
                }
            }
        });
        chatListView.setHeaderDividersEnabled(false);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        chatListView.addFooterView(footerView);
        loadMoreProgress.setVisibility(View.GONE);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // A touch scroll drops focus and the keyboard, closes the add and emoji panels
                // through performClick so their normal toggle code runs, and shows the date label.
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
                        // When scrolling stops with the new-messages separator on screen the
                        // unread badge is hidden; it is never shown from here.
                        int newMessagePosition = chatAdapter
                                .getNewMessagesDisplayPosition();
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

                // The date label follows the first visible feed on every scroll-state change.
                int firstItem = chatListView.getFirstVisiblePosition();
                final DecoratedFeed decoratedFeed = chatAdapter.getItem(firstItem);
                final BinderFeed feed = decoratedFeed.getOriginalFeed();
                dateText.setText(DateFormatUtil.formatDate(feed.getCreatedTime()));
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        chatListView.setDivider(null);

        // The presenter must also be a BinderChatProvider; the adapter reads feeds through it and
        // notifies this fragment of row events.
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(),
                (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);

        chatListView.setAdapter(chatAdapter);
        // openContextMenu after a 2FA check ends up in contextMenuListener too, since it is the
        // list's listener.
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        addFilePanel = chatButtonsLayout = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiPanel = emojiconLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        emojiButton = (CheckableImageButton) stubRoot.findViewById(R.id.iv_emoji);
        // Emoji follows enable_emoji unless ChatConfig decides; the button is only ever made
        // visible here.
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

        // Order matters: initInputView sets commentPanel and recordView, which setupVoiceButton
        // and setTextOrVoiceMode use below.
        setupFileImportFragment(savedInstanceState);

        setupEmojiconsFragment(savedInstanceState);

        initInputView(stubRoot, savedInstanceState);

        isRecordingVoice = false;
        pendingFeed = null;

        if (AndroidUtils.isPhone(getActivity())) {
            loadingProgress = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_chat);
        // The chat-only filter checkbox is wired but hidden.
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
                // Pull to refresh loads older items through uiHandler, which also stops the
                // spinner.
                uiHandler.sendEmptyMessage(MSG_CODE_LOAD_MORE);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        // A tap sends a normal message; the long press, set in initInputView, sends without
        // notification.
        sendButton2 = sendButton = (BrandingImageButton) stubRoot.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment(false);
            }
        });

        if (!isVoiceEnabled()) {
            // Without voice, send is shown in the default layout, and in the classic layout only
            // when files cannot be added; the send row's margins are cleared either way.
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

        if (savedInstanceState == null) {
            // Drafts are restored only on a fresh creation; after recreation the input keeps its
            // own saved text.
            restoreDraft();
        }

        unreadBadgeLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable shapeDrawable = (GradientDrawable) unreadBadgeLayout.getBackground();
        // Badge colour: the org branding colour under enable_chat_bubble_branding, otherwise the
        // default primary colour.
        int brandingColor = Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color);
        shapeDrawable.setColor(brandingColor);
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        unreadBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatAdapter != null) {
                    // -1 means there is no new-messages position; the scroll is posted so it
                    // applies after layout, with the row 50 px below the top.
                    final int pos = chatAdapter.getNewMessagesScrollToPosition();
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
        // 48 px bottom padding, raised to the watermark's height plus list_item_margin when the
        // watermark is shown.
        chatListView.setPadding(0, 0, 0, 48);
        String name = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        // Show the water mark icon under the list when running as the SDK
        if ("Belrazo SDK".equals(name) && !Branding.getInstance().shouldHideBelrazoLogo()) {
            // Shown only for the SDK user agent and when branding does not hide the logo.
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            int image_height = bd.getBitmap().getHeight();
            int dimen = getResources().getDimensionPixelSize(R.dimen.list_item_margin);
            waterMarkIcon = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            waterMarkIcon.setVisibility(View.VISIBLE);
            chatListView.setPadding(0, 0, 0, image_height + dimen);
        }

        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On a list wider than 600 dp both sides get 10% padding: at density 1.5, 600 dp
                // is 900 px, so a 1200 px wide list gets 120 px each side and an 800 px wide list
                // none.
                int width = right - left;

                int newListPadding = 0;
                if (width > UIDevice.dip2px(getActivity(), 600f)) {
                    // 边距是 10%
                    newListPadding = (width * 10) / 100;
                }
                if (listPadding != newListPadding) {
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
                    // Remembered so the list is re-laid out only when the padding actually
                    // changes.
                    listPadding = newListPadding;
                }
            }
        });
        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        typingHandler = new Handler() {
            // MSG_ADD_TYPING_USER carries a list of members in obj, arg1 of 2 for typing (any
            // other value removes them) and an optional chat_feed_timestamp in its data.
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
                        final boolean isTyping = (msg.arg1 == 2);
                        for (BinderMember user : users) {
                            // Empty slots and team entries are skipped.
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
                                // Drops at most one entry per member: either this member's old
                                // entry or one older than 7000 ms; the break ends the loop right
                                // after a removal, so the key set is never walked after it
                                // changes.
                                for (BinderMember keyUser : keySet) {
                                    if (user.equals(keyUser) ||
                                            (System.currentTimeMillis() - memberTimestamps.get(keyUser)) > TYPING_USER_EXPIRE_TIME_IN_SECS * 1000) {
                                        memberTimestamps.remove(keyUser);
                                        break;
                                    }
                                }
                                // Only a typing update puts the member back, with the given time.
                                if (isTyping) {
                                    memberTimestamps.put(user, timestamp);
                                }
                            }
                        }

                        // The text names at most the first two members in the map's iteration
                        // order: one gives is_typing with one name, two give are_typing with both
                        // names joined by a comma, three or more give and_others_are_typing with
                        // the first two.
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
                        // No one left, or no printable name, clears the indicator at once.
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
                            // The clear is scheduled 7000 ms out; each later typing update removes
                            // it first, so the indicator stays while updates keep arriving.
                            sendEmptyMessageDelayed(MSG_CLEAR_TYPING_USER, TYPING_USER_EXPIRE_TIME_IN_SECS * 1000);
                        }
                        break;
                    case MSG_CLEAR_TYPING_USER:
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.GONE);
                        }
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

        // The banner and the root click of its rich text lead to the same screen.
        invitesBanner = pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        documentsBanner = pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);
        pendingTransactionsView = transactionHolder = view.findViewById(R.id.transaction_holder);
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
        pendingTransactionsText = transactionText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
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
        // When a close flag is off the button is INVISIBLE, keeping its space in the layout.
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
        // Aliases: each pair names the same view, so code may use either field.
        recordTimerView = recordTimerText = (TextView) stubRoot.findViewById(R.id.tv_record_timer);
        recordBar = voiceRecordLayout = (RelativeLayout) stubRoot.findViewById(R.id.layout_voice_record);
        recordIndicator = recordIndicatorView = (ImageView) stubRoot.findViewById(R.id.iv_record_indicator);

        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);

        inputTextLayout = stubRoot.findViewById(R.id.input_text_layout);
        holdTalkButton = (Button) stubRoot.findViewById(R.id.btn_hold_talk);

        // Built once per view; the hold-to-talk listener shows and dismisses it.
        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());

        if (holdTalkButton != null) {
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Recording starts only on ACTION_DOWN, when not recording and only after the
                    // audio permission check passes.
                    if (action == MotionEvent.ACTION_DOWN && !isRecordingVoice) {
                        // Missing permission asks the host for it and starts nothing; the press
                        // must be repeated after granting.
                        if (!checkRecordAudioPermission()) return false;
                        recordProgressDialog.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        isHoldingTalk = true;
                        startVoiceRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Any release restores the button's normal text, background and colour,
                        // whether or not a recording ran.
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        // Release ends the recording only while isRecordingVoice is set. Lifting the
                        // finger above the button's top edge (y < 0) discards the clip, and any
                        // other release stops and keeps it.
                        if (isRecordingVoice) {
                            isHoldingTalk = false;
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Returns false so the button keeps its own press handling.
                    return false;
                }
            });
        }

        if (mPresenter != null) {
            // The presenter is told last, once every view and handler exists, so its callbacks
            // find them.
            mPresenter.onViewCreate(this);
        }
    }

    private void updateUnreadIndicator() {
        if (chatListView != null && unreadBadgeLayout != null && chatAdapter != null) {
            // The badge is hidden while the separator is on screen; otherwise the unread index is
            // used as the count, e.g. index 5 shows 5 new messages and an index of 0 or -1 hides
            // it.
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
            Log.e(TAG, "updateUnreadIndicator(), no instances");
        }
    }

    @Override
    public void onClick(View v) {
        // One listener for the input, the edit bar, the banners and their close buttons,
        // dispatched by view id.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            cancelEditing();
        } else if (id == R.id.tv_save) {
            String chatContent = inputEditText.getText().toString();
            // Blank text cannot be saved; the edit stays open.
            if (TextUtils.isEmpty(chatContent.trim())) {
                return;
            }

            // If the comment has not been changed, just cancel the editing
            if (inputEditText != null && StringUtils.equals(inputEditText.getText().toString(),
                    textBeforeEdit)) {
                cancelEditing();
                return;
            }
            // Confirm update
            submitComment(true);
            // Runs after submitComment, which reads editingFeed; the edited row comes back and the
            // edit state is cleared.
            switchInputLayout(false);
            if (chatAdapter != null) {
                chatAdapter.resumeEditFeedToUI(editingFeed);
            }
            editingFeed = null;
            textBeforeEdit = null;
        } else if (id == R.id.btn_close_notification) {
            hideInvitesNotification();
        } else if (id == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (id == R.id.btn_close_doc_notification) {
            hideDocNotification();
        } else if (id == R.id.pending_documents_holder) {
            showSignDocList();
        } else if (id == R.id.et_input) {
            // Tapping the input closes the emoji panel so the keyboard can take its place.
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }

            // hide file import ui
            if (attachButton.isSelected()) {
                attachButton.setSelected(false);
                addFilePanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideTransactionNotification();
        } else if (id == R.id.transaction_holder) {
            showTransactionList();
        }
    }

    private void showMemberRequests() {
        // Passes this fragment's own arguments, so the screen gets the same UserBinderVO.
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), MemberRequestsFragment.class,
                super.getArguments());
    }

    private void hideInvitesNotification() {
        if (invitesBanner != null) {
            invitesBanner.setVisibility(View.GONE);
        }
    }

    private void showSignDocList() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), SignDocListFragment.class,
                super.getArguments());
    }

    /**
     * Hides documentsBanner. It does nothing if that view has not been bound.
     */
    private void hideDocNotification() {
        if (documentsBanner != null) {
            documentsBanner.setVisibility(View.GONE);
        }
    }

    private void showTransactionList() {
        // The transaction list needs only the binder id.
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId());
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), TransListFragment.class, args);
    }

    private void hideTransactionNotification() {
        if (pendingTransactionsView != null) {
            pendingTransactionsView.setVisibility(View.GONE);
        }
    }

    private void slideVoiceButtonAndLayout(float dx, float dxLayout) {
        // Moves the voice button left by dx and the record bar left by dxLayout together; the
        // button is clamped to the screen, so on a 1080 px screen with a 120 px button its x stays
        // within 0 to 960. The bar is not clamped.
        float currentVoiceButtonX = voiceButton.getX();
        float nextVoiceButtonX = currentVoiceButtonX - dx;

        if (nextVoiceButtonX < 0) {
            nextVoiceButtonX = 0;
        } else if ((UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth()) < nextVoiceButtonX) {
            nextVoiceButtonX = UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }

        float nextRecordBarX = recordBar.getX() - dxLayout;

        final ObjectAnimator recordBarAnimator = ObjectAnimator.ofFloat(recordBar, "x", recordBar.getX(), nextRecordBarX);

        final ObjectAnimator voiceButtonAnimator = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), nextVoiceButtonX);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(voiceButtonAnimator, recordBarAnimator);
        // A duration of 0 makes the move immediate, so the views follow the finger.
        set.setDuration(0);
        set.start();
    }

    private void startVoiceSlide(float dxValue) {
        // Both views move by the same amount and the floating mic is re-centred on the button.
        slideVoiceButtonAndLayout(dxValue, dxValue);
        updateVoiceButtonPosition();
        micIcon.setVisibility(View.VISIBLE);
    }

    private void moveRecordLayout(float dxLayout) {
        // Moves only the record bar, for the slide-to-cancel label.
        float nextRecordBarX = recordBar.getX() - dxLayout;

        final ObjectAnimator recordBarAnimator = ObjectAnimator.ofFloat(recordBar, "x", recordBar.getX(), nextRecordBarX);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(recordBarAnimator);
        set.setDuration(0);
        set.start();
    }

    private void setTextOrVoiceMode(boolean isVoiceMode) {
        // false returns to text input and true to voice input; the two layouts use different views
        // for each.
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isVoiceMode);

        if (voiceButton == null) {
            return;
        }

        isKeyboardMode = isVoiceMode;

        if (!isVoiceMode) {
            // Text mode: classic shows the text row, cancels a pending release and resets the
            // icon; default shows the hold-to-talk button, hides send and shows the record icon on
            // the voice button.
            if (isClassicLayout()) {
                commentPanel.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(MSG_CODE_RELEASE_BLOCK_INPUT);
                updateRecordButton(RECORD_STATE_NORMAL);
            } else {
                recordView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                voiceButton.setImageResource(R.drawable.chat_action_record);
            }

        } else {
            // Voice mode: the keyboard goes; classic hides the text row, shows the pre-record icon
            // and, if a tap caused this, schedules the 3 s release; default hides hold-to-talk and
            // shows send with the keyboard icon. An open emoji panel closes in either layout.
            UIDevice.hideSoftKeyboard(getActivity(), inputEditText);


            if (isClassicLayout()) {
                commentPanel.setVisibility(View.INVISIBLE);
                updateRecordButton(RECORD_STATE_PRE_RECORD);
                if (isTapHandled) {
                    uiHandler.sendEmptyMessageDelayed(MSG_CODE_RELEASE_BLOCK_INPUT, 3000);
                }
            } else {
                recordView.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);

                voiceButton.setImageResource(R.drawable.keyboard_emoji);
            }

            // close the emoji panel.
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
            }
        }
    }


    private void setupVoiceButton(View inputFrame, boolean isExtraView) {
        // Without voice messages both the voice button and the hold-to-talk button are hidden.
        voiceButton = (ImageButton) inputFrame.findViewById(R.id.iv_voice);
        if (!isVoiceEnabled()) {
            voiceButton.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);
        }
        if (!isClassicLayout()) {
            // The default layout only toggles between text and voice on click; all gesture
            // handling below is for the classic layout.
            voiceButton.setOnClickListener(v -> {
                setTextOrVoiceMode(!isKeyboardMode);
            });
            return;
        }
        TextView slideToCancel = (TextView) inputFrame.findViewById(R.id.tv_slide_to_cancel);
        // The classic layout starts in text mode.
        setTextOrVoiceMode(false);
        if (slideToCancel != null) {
            slideToCancel.setOnTouchListener(new View.OnTouchListener() {
                // startX is the first down position of a drag; it is reset when the finger lifts
                // or the recording is discarded.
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
                            // Dragging the label acts only while a locked recording is running.
                            if (!isRecordingVoice || !isRecordingLocked) {
                                return true;
                            }

                            final float dx = dragTempX - event.getRawX();

                            moveRecordLayout(dx);

                            dragTempX = event.getRawX();

                            // In the classic layout the discard test is a drag of more than a
                            // third of the screen width to the right: on a 1080 px screen, more
                            // than 360 px from the first down position.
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
            // Long press starts a held recording; a confirmed single tap toggles voice mode or
            // stops a locked recording; a double tap starts a locked recording or stops one that
            // is running.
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
                    // A long press during a locked recording is ignored, and nothing starts
                    // without the audio permission.
                    if (isRecordingLocked) {
                        return;
                    }

                    if (!checkRecordAudioPermission()) {
                        return;
                    }

                    // Cancels the pending 3 s release so it cannot switch back to text in the
                    // middle of the recording.
                    uiHandler.removeMessages(MSG_CODE_RELEASE_BLOCK_INPUT);
                    isHoldingTalk = true;
                    isRecordingLocked = false;
                    isTapHandled = false;

                    if (!isKeyboardMode) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(RECORD_STATE_HOLD);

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

                    // Only the first confirmed tap is acted on until the flags are reset.
                    if (isTapHandled) {
                        return false;
                    } else {
                        isTapHandled = true;
                    }

                    // With a locked recording a tap stops and sends it and returns to text mode;
                    // otherwise it switches to voice mode.
                    if (isRecordingLocked) {
                        if (isRecordingVoice) {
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

                    // A double tap during any recording stops and sends it and returns to text
                    // mode.
                    if (isRecordingVoice) {
                        stopRecording();
                        isHoldingTalk = false;
                        isRecordingLocked = false;
                        isTapHandled = false;
                        setTextOrVoiceMode(false);
                        return true;
                    }

                    uiHandler.removeMessages(MSG_CODE_RELEASE_BLOCK_INPUT);
                    isHoldingTalk = false;
                    // Locked: recording continues after the finger lifts; the button shows the
                    // stop icon.
                    isRecordingLocked = true;
                    isTapHandled = false;

                    if (!isKeyboardMode) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(RECORD_STATE_RECORDING);

                    startVoiceRecording();

                    return true;
                }

                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });


            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                // startX and dragTempX belong to this listener: the first down position of the
                // drag and the last x seen.
                float startX = 0;
                float dragTempX = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    // Rest positions are taken once, on the first touch, while the fields are
                    // still 0.
                    if (voiceButtonStartX == 0) {
                        voiceButtonStartX = voiceButton.getX();
                    }

                    if (recordBarStartX == 0) {
                        recordBarStartX = recordBar.getX();
                    }

                    int eventAction = event.getAction();
                    if (eventAction == MotionEvent.ACTION_DOWN && !isRecordingVoice) {

                        dragTempX = event.getRawX();
                        if (startX == 0) {
                            startX = dragTempX;
                        }


                        if (mPresenter != null) {
                            // Tells the presenter the button is held; cleared on release unless a
                            // recording runs.
                            mPresenter.setVoiceButtonHold(true);
                        }
                    } else if (eventAction == MotionEvent.ACTION_MOVE) {
                        if (isRecordingVoice) {
                            // While a held recording runs, sliding moves the button and bar with
                            // the finger; in the classic layout a third of the screen width to the
                            // right discards it.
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
                            // The stop is deferred 300 ms through MSG_CODE_HOLD_TO_TALK_STOP
                            // instead of done here; the button slides back at once when a drag had
                            // started.
                            uiHandler.sendEmptyMessageDelayed(MSG_CODE_HOLD_TO_TALK_STOP, 300);

                            if (startX != 0) {
                                startX = 0;
                                resetVoiceButton();
                            }
                        }

                        if (!isRecordingVoice && mPresenter != null) {
                            mPresenter.setVoiceButtonHold(false);
                        }

                        // The floating mic hides on every release.
                        micIcon.setVisibility(View.GONE);
                    }

                    // Every event also reaches the gesture detector, and returning true keeps the
                    // button receiving the rest of the gesture.
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // The mic is created here and added to the window's decor view, 88 dp square, branded and
        // hidden until a hold.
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
        // Centres the mic on the button in window coordinates: a 120 px button at (100, 1800) has
        // its centre at (160, 1860), and a 264 px mic is translated to (28, 1728).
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
        // Offsets from the rest positions become the distances slid back, so both views return to
        // where they were first touched.
        final float dx = voiceButton.getX() - voiceButtonStartX;
        final float dxLayout = recordBar.getX() - recordBarStartX;

        slideVoiceButtonAndLayout(dx, dxLayout);

        final ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        final ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnimatorX, scaleAnimatorY);
        set.setDuration(500);
        set.start();

        // The mic is re-centred and then hidden.
        updateVoiceButtonPosition();
        micIcon.setVisibility(View.GONE);
    }

    private boolean canAddFile() {
        // Files can be added when the presenter allows it and ChatConfig, if any, does too.
        boolean canAddFile = true;
        if (chatConfig != null) {
            canAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && canAddFile;
    }

    private boolean isVoiceEnabled() {
        // Voice messages are on unless a ChatConfig turns them off.
        return chatConfig == null || chatConfig.isVoiceMessageEnabled();
    }

    private void setupAddButton(View inputFrame, boolean isExtraView) {
        // add button
        attachButton = (BrandingImageButton) inputFrame.findViewById(R.id.iv_addbutton);
        attachButton.setEnabled(false); // enabled later by refreshSendChatUI()
        // isExtraView is the saved open state; the button stays disabled until refreshSendChatUI
        // enables it.
        attachButton.setSelected(isExtraView);
        attachButton.setVisibility(canAddFile() ? View.VISIBLE: View.GONE);

        // The tip bubble shows 100 ms later, only with the tip flag on, file adding allowed and
        // the tip not yet dismissed.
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
        // When the presenter says the host handles the add button, the host's add-files listener
        // gets the click and the panel is never toggled here.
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
                    // Opening the panel goes through the host's 2FA listener when there is one;
                    // closing it, or having no listener, toggles at once.
                    if (chatController != null && chatController.get2FAActionListener() != null && !attachButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(attachButton, new ApiCallback() {
                            public void handleAuthResult(Boolean authResult) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: " +
                                        "result = {}", authResult);
                                // Only a true result opens the panel; an error is only logged.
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

            // Applies the restored selected state to the panel once at setup.
            refreshAddPanel();
        }
        attachButton.setOnClickListener(clickListener);
    }


    public void toggleAddBtn() {
        // Flips the selected state only; refreshAddPanel applies it to the panel.
        if (attachButton != null) {
            attachButton.setSelected(!attachButton.isSelected());
        }
    }

    private boolean isFileNotExpired(BinderFeed fileFeed, int fileDeleteExpireTime) {
        // -1 never expires; with a 600,000 ms window a file created 5 minutes ago can be deleted
        // and one created 11 minutes ago cannot.
        return fileDeleteExpireTime == -1 ||
                System.currentTimeMillis() - fileFeed.getCreatedTime() <= fileDeleteExpireTime;
    }

    private void refreshAddPanel() {
        // Does nothing before the views exist.
        if (addFilePanel == null || attachButton == null) {
            return;
        }
        // Hide softkeyboard
        UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
        // Open: the keyboard is hidden, the input keeps focus, the panel shows and the emoji panel
        // closes. Closed: the panel hides and the importer scrolls back to its first item.
        if (attachButton.isSelected()) {
            inputEditText.requestFocus();
            addFilePanel.setVisibility(View.VISIBLE);
            if (emojiPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else {
            addFilePanel.setVisibility(View.GONE);
            if (fileImportFragment != null) {
                fileImportFragment.scrollToFirstItem();
            }
        }
    }

    private void showShareTips(View anchorView) {
        // Any failure to build or show the bubble is caught and printed, so setup of the add
        // button goes on.
        try {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubbleView = (FteBubble) contentView.findViewById(R.id.bubble_layout);

            BubblePopupWindow popupWnd = new BubblePopupWindow(contentView, bubbleView);
            popupWnd.setCancelOnTouch(true);
            popupWnd.setCancelOnTouchOutside(true);
            popupWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the tip stores false so it is not shown again.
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
        // Checked opens the emoji panel in place of the keyboard and closes the add panel;
        // unchecked brings the keyboard back.
        if (emojiPanel == null || emojiButton == null) {
            return;
        }

        if (emojiButton.isChecked()) {
            // Hide softkeyboard
            UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            inputEditText.requestFocus();
            emojiPanel.setVisibility(View.VISIBLE);
            if (addFilePanel != null && attachButton != null && attachButton.isSelected()) {
                attachButton.setSelected(false);
                addFilePanel.setVisibility(View.GONE);
            }
        } else {
            // Show keyboard
            UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            emojiPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Let the view be adapted according to whether the user has the edit permission.
     *
     * @param hasEditPermission : to check whether the user has the edit permission.
     */
    @Override
    public void refreshSendChatUI(boolean hasEditPermission) {
        // Without edit permission the chat controls hide, an open add panel closes and any edit in
        // progress is cancelled.
        if (chatControlLayout != null) {
            chatControlLayout.setVisibility(hasEditPermission ? View.VISIBLE : View.GONE);
        }

        boolean addPanelShown = false;
        if (addFilePanel != null) {
            addPanelShown = (addFilePanel.getVisibility() == View.VISIBLE);
            if (addPanelShown) {
                addFilePanel.setVisibility(hasEditPermission ? View.VISIBLE : View.GONE);
            }
        }
        if (attachButton != null) {
            // The add button becomes usable here and its selected state follows whether the panel
            // was open.
            attachButton.setEnabled(true);
            attachButton.setSelected(addPanelShown);
        }


        if (!hasEditPermission) {
            cancelEditing();
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // Feeds the binder's members into the mention adapter.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        // Feeds the binder's bots into the mention adapter.
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    private void submitComment(boolean isUpdate) {
        // Sends the input: with isUpdate, as an edit of editingFeed; otherwise as a to-do or a
        // message according to inputMode.
        if (inputEditText == null)
            return;

        String chatContent = inputEditText.getText().toString();
        // Blank input sends nothing and keeps inputMode as it is.
        if (TextUtils.isEmpty(chatContent.trim())) {
            return;
        }

        // The host's message filter, when set, rewrites the text before it is sent.
        if (chatController != null && chatController.getChatMessageFilter() != null) {
            chatContent = chatController.getChatMessageFilter().filter(chatContent);
        }

        // Submit the comment to server
        if (mPresenter != null) {
            if (isUpdate) {
                // isUpdate is true only from Save in the edit bar, which is shown while
                // editingFeed is set. The original type picks the update: the listed types go to
                // updateFlowComment, 260 to updatePageComment, 605 to updateTodoComment and any
                // other to updateCommentOffline; mentions are resolved from the filtered text.
                switch (editingFeed.getType()) {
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
                    case INPUT_TODO:
                        // In to-do mode the text becomes a to-do, with mentions resolved to user
                        // ids.
                        mPresenter.createBinderTodoWithMessage(chatContent, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    case INPUT_SILENT:
                    case INPUT_NORMAL:
                        // A message that is only a web link after trimming is created as a URL
                        // file instead of a comment.
                        if (com.belrazo.binder.ui.util.StringUtils.isWeblink(chatContent.trim())) {
                            mPresenter.createUrlFile(chatContent.trim(), null, null);
                        } else
                            mPresenter.createCommentOffline(chatContent, null, 0, null, MentionedPeopleUtil.getMentionedUserIds(chatContent, mentionAdapter.getOriginalValues()));
                        break;
                    default:
                        break;
                }
                // Silent mode lasts one send: a long press on send turns it on and this turns it
                // off again.
                setNotificationOff(false);
            }
        }

        // clear the input view
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // switch back to normal mode
        inputMode = INPUT_NORMAL;
        updateInputHint();
        lastActionTime = 0;
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        // stop(false) keeps the file so uploadRecording can send it; discardRecording passes true.
        AudioRecorder.getInstance().stop(false);
        // Rotation stays locked while a voice feed is playing.
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        // isRecordingVoice is cleared before uploading, because uploadRecording may call
        // discardRecording, which resets the rest of the recording state.
        isRecordingVoice = false;
        uploadRecording();
        // The record bar hides after the upload has been started.
        updateRecordingUI(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        // Stops without keeping the file and resets every recording flag and the text mode.
        AudioRecorder.getInstance().stop(true);
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        isRecordingVoice = false;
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
        // A null feed means nothing is recorded.
        if (recordingFeed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }

        // The feed the recording belongs to; uploadRecording sends the clip against it.
        pendingFeed = DecoratedFeed.wrap(recordingFeed);
        if (pendingFeed != null) {
            isRecordingVoice = true;
            if (voiceFeedHelper != null) {
                voiceFeedHelper.stop();
            }
            // Rotation is locked for the recording and unlocked by stopRecording or
            // discardRecording.
            AndroidUtils.lockScreenRotation(true, getActivity());
            AudioRecorder.getInstance().start();

            // recordStartTime is reset before MSG_CODE_RECORDING_PROGRESS is posted to uiHandler.
            recordStartTime = 0;
            uiHandler.sendEmptyMessage(MSG_CODE_RECORDING_PROGRESS);
            if (isClassicLayout()) {
                // Only the classic layout blinks the record indicator.
                startBlinkAnimation();
            }
        }
    }

    private void setVoiceCommentState(DecoratedFeed feed, AudioFeedState state) {
        // Sets the audio state on the feed's voice comment and redraws the list; feeds without one
        // are ignored.
        if (feed == null || feed.getVoiceComment() == null) {
            return;
        }
        feed.getVoiceComment().setAudioState(state);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void stopVoicePlayback() {
        // Stops playback and unlocks rotation regardless of anything else in progress.
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    /**
     * Upload the pending audio feed.
     */
    private void uploadRecording() {
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        // No file, or no feed to attach it to, means nothing is sent.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (pendingFeed == null || getActivity() == null) {
            return;
        }

        // The duration comes from the file's metadata as milliseconds in text; any failure is
        // logged and nothing is sent or discarded.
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
            // The stream is closed and the retriever released on every path.
            try {
                if (is != null) {
                    is.close();
                }
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // only send when duration > 0.8 second
        double d = duration / 1000.0;
        // Clips up to 800 ms are discarded: 750 ms gives 0.75 and is dropped, 800 ms gives exactly
        // 0.8 and is dropped too, 1200 ms is sent with the localized Audio label.
        if (d > 0.8) {
            if (mPresenter != null) {
                mPresenter.sendVoiceMessage(pendingFeed.getOriginalFeed(), path, duration, getActivity().getString(R.string.Audio));
            }
            // The pending feed's voice comment goes back to the normal audio state once sent.
            setVoiceCommentState(pendingFeed, AudioFeedState.NORMAL);

        } else {
            discardRecording();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items of group 1, which contextMenuListener uses, are handled; super's result is
        // returned either way.
        if (item.getGroupId() == 1) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean onBackPressed() {
        // Called by the host; true means the press closed the add panel or, failing that, the
        // emoji panel.
        if (addFilePanel != null
                && addFilePanel.getVisibility() == View.VISIBLE
                && attachButton != null && attachButton.isSelected()) {
            attachButton.performClick();
            return true;
        }

        if (emojiPanel != null
                && emojiPanel.getVisibility() == View.VISIBLE
                && emojiButton != null && emojiButton.isChecked()) {
            emojiButton.performClick();
            return true;
        }

        return false;
    }

    private void saveDraft() {
        // Stores non-empty input under C_<binderId> unless a comment is being edited, so edit text
        // never becomes a draft.
        String binderID = getBinderId();

        // save the draft.
        if (!TextUtils.isEmpty(binderID) && inputEditText != null && !StringUtils.isEmpty(inputEditText.getText()) && editingFeed == null) {
            String key = String.format(DRAFT_FOR_CHAT_INPUT, binderID);
            GlobalSettings.write(key, inputEditText.getText().toString());
        }
    }

    private String getBinderId() {
        // Unwraps the UserBinderVO argument on every call; null without arguments.
        if (getArguments() == null) {
            return null;
        }

        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_USERBINDER));
        if (userBinderVO != null) {
            UserBinder userBinder = userBinderVO.toUserBinder();
            return userBinder.getBinderId();

        }
        return null;
    }

    private UserBinder getUserBinder() {
        // Unwraps the UserBinderVO argument on every call; null without arguments.
        if (getArguments() == null) {
            return null;
        }

        UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_USERBINDER));
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder();
        }
        return null;
    }

    private void restoreDraft() {
        // Puts a saved draft back into the input and deletes it, so each draft is restored once.
        String binderID = getBinderId();

        if (!TextUtils.isEmpty(binderID)) {
            // read the draft.
            String key = String.format(DRAFT_FOR_CHAT_INPUT, binderID);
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
            // Filters the adapter to chat messages only and redraws.
            chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void showAllFeeds() {
        // Set the filter of adapter
        if (chatAdapter != null) {
            // Removes the adapter's filter and redraws.
            chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void handleContextItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu may have been built before the list changed; positions outside the adapter,
        // including the footer's position equal to the count, are ignored.
        if (menuInfo.position < 0 || menuInfo.position >= chatAdapter.getCount()) {
            Log.i(TAG, "java.lang.IndexOutOfBoundsException "
                    + " return");
            return;
        }

        DecoratedFeed df = (DecoratedFeed) chatListView.getItemAtPosition(menuInfo.position);
        if (df == null) {
            return;
        }

        // Each case below matches an id added in contextMenuListener.
        final BinderFeed feed = df.getOriginalFeed();

        switch (item.getItemId()) {
            case 100:
                // Feed type 7 copies its web page URL; anything else copies the comment as plain
                // text.
                if (df.getFeedType() == 7) {
                    String url = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                    ClipboardUtil.copyToClipboard(getActivity(), url);
                } else {
                    BinderComment comment = BinderFeedUtil.getComment(feed);
                    String text = BinderCommentUtil.getNormalComment(comment);
                    ClipboardUtil.copyToClipboard(getActivity(), text);
                }
                break;
            case 103:
                BinderComment comment = feed.getBinderComment();
                if (comment == null) {
                    break;
                }

                String text;
                // Rich text is preferred over plain text when forwarding the message.
                if (!TextUtils.isEmpty(comment.getRichText())) {
                    text = comment.getRichText();
                } else {
                    text = comment.getText();
                }

                Bundle args = new Bundle();
                args.putBoolean("show_create_binder",
                        Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", text);
                args.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                        ForwardBinderFragment.class.getName(), args,
                        "forward_binder_fragment");
                break;

            case 101:
                // With enable_show_delete_message every delete asks first; without it only a
                // message with replies does, e.g. one with 3 replies shows the dialog while one
                // with none is deleted at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(feed);
                    break;
                }

                final int replyCount = BinderFeedUtil.getRepliesCommentCount(feed);
                if (replyCount > 0) {
                    showDeleteChatMessageDialog(feed);
                } else {
                    if (mPresenter != null) {
                        mPresenter.deleteFeed(feed, false);
                    }
                }
                break;

            case 102:
                // Reply opens the flow with the keyboard up.
                openFlow(df, true);
                break;

            case 104:
                BinderComment verbComment = feed.getBinderComment();
                if (verbComment == null) {
                    break;
                }

                final String title = verbComment.getText();
                // The to-do is titled with the message text, and mentions in it are resolved to
                // user ids.
                if (!TextUtils.isEmpty(title) && mPresenter != null) {
                    mPresenter
                            .createTodo(title, null,
                                    MentionedPeopleUtil.getMentionedUserIds(title,
                                            mentionAdapter.getOriginalValues()));
                }
                break;

            case 105:
                if (feed != null && mPresenter != null) {
                    mPresenter.deleteFeed(feed, false);
                }

                // If the deleted feed is the one playing, playback stops.
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(df)) {
                    stopVoicePlayback();
                }
                break;

            case 106:
                if (feed == null) {
                    break;
                }
                BinderTodo copyTodo = feed.getTodo();
                if (copyTodo == null) {
                    break;
                }
                final String todoName = copyTodo.getName();
                ClipboardUtil.copyToClipboard(getActivity(), todoName);
                break;
            case 107:
                if (feed == null) {
                    break;
                }
                BinderTodo todo = feed.getTodo();
                if (todo == null) {
                    break;
                }
                onForwardTodo(todo);
                break;

            case 108:
                // Asks before deleting; confirming deletes the feed under tag delete_todo_dlg.
                showDeleteTodoDialog(feed, "delete_todo_dlg");
                break;

            case 110:
                if (feed == null) {
                    break;
                }
                toggleFavorite(feed);
                break;

            case 111:
                // Edit ids map to the comment each feed carries: 111 the binder comment, 121 the
                // comment from BinderFeedUtil, 123 the page comment, 122 the position comment, 125
                // the to-do comment.
                editComment(df, feed.getBinderComment());
                break;

            case 112:
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(feed.getFlow(), true);
                }
                break;

            case 116:
                if (mPresenter != null) {
                    mPresenter.setFlowBookmark(feed.getFlow(), false);
                }
                break;

            case 117:
                // Copies the feed's own files and pages; copyFeedItems decides which of them to
                // use.
                List<BinderFile> files1 = feed.getFiles();
                List<BinderPage> pages1 = feed.getPages();
                copyFeedItems(feed, files1, pages1);
                break;

            case 115:
                BinderPageUtil.onCopyAddress(feed.getFirstPage());
                break;

            case 136:
                // Asks before deleting the feed's pages under tag delete_pages_dlg.
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;

            case 118:
                onEditMeetClick(feed);
                break;

            case 119:
                // Ids 119, 124 and 126 ask first under enable_show_delete_message, and otherwise
                // delete the flow, page or to-do comment at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                    break;
                }

                if (feed != null && mPresenter != null) {
                    mPresenter.deleteFlowComment(feed);
                }
                break;
            case 120:
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;

            case 124:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                    break;
                }

                if (feed != null && mPresenter != null) {
                    mPresenter.deletePageComment(feed);
                }
                break;

            case 126:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                    break;
                }

                if (feed != null && mPresenter != null) {
                    mPresenter.deleteTodoComment(feed);
                }
                break;
            case 127:
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;

            case 121:
                editComment(df, BinderFeedUtil.getComment(feed));
                break;

            case 123:
                editComment(df, feed.getPageComment());
                break;

            case 122:
                editComment(df, feed.getPositionComment());
                break;

            case 125:
                editComment(df, feed.getTodoComment());
                break;

            case 137:
                showDeleteTodoDialog(feed, "delete_pure_todo_dlg");
                break;
            case 138:
                openTodo(feed.getTodo());
                break;

            case 113:
                // Meet feeds share the meet URL, or fetch the recording URL for original type 804;
                // file feeds fetch the resource's URL; other feeds share pages: the feed's pages
                // when it has no file, the file's pages when its first page is of type 60, or else
                // the whole file with no page list.
                if (df.getFeedType() == 9) {
                    UserBinder meet = feed.getMeet();
                    if (df.getOriginalFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(df.getOriginalFeed(), meet,
                                feed.getMeetRecordSequence());
                        break;
                    }
                    if (meet != null) {
                        String url = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(url)) {
                            ShareMenuHelper.sharePlainText(url);
                        }
                    }
                    break;
                }
                if (df.isFileFeed()) {
                    fetchShareUrl(feed, feed.getResource());
                    break;
                }
                List<BinderPage> pages3 = null;
                BinderFile file2 = feed.getFile();
                if (file2 == null) {
                    pages3 = feed.getPages();
                } else if (file2.getFirstPage() != null
                        && file2.getFirstPage().getType() == 60) {
                    pages3 = file2.getPages();
                }

                shareFilePages(file2, pages3);
                break;
            case 114:
                // Only selectedFeed is set, so onDownloadRes takes the feed path.
                selectedFeed = df;
                selectedFile = null;
                currentPage = null;
                onDownloadRes();
                break;
            case 132:
                // For a reference, the first file is downloaded if there is one, else the first
                // page.
                List<BinderFile> fs = new ArrayList<>();
                List<BinderPage> ps = new ArrayList<>();
                BinderReference br = feed.getTodoReference();
                List<EntityBase> files = br.getFiles();
                for (EntityBase entityBase : files) {
                    if (entityBase instanceof BinderFile) {
                        fs.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps.add((BinderPage) entityBase);
                    }
                }

                if (fs != null && !fs.isEmpty()) {
                    selectedFile = fs.get(0);
                } else if (ps != null && !ps.isEmpty()) {
                    currentPage = ps.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            case 133:
                List<BinderFile> fs1 = new ArrayList<>();
                List<BinderPage> ps1 = new ArrayList<>();
                FlowReference fr1 = feed.getFlowReference();
                List<EntityBase> files5 = fr1.getFiles();
                for (EntityBase entityBase : files5) {
                    if (entityBase instanceof BinderFile) {
                        fs1.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps1.add((BinderPage) entityBase);
                    }
                }

                if (fs1 != null && !fs1.isEmpty()) {
                    selectedFile = fs1.get(0);
                } else if (ps1 != null && !ps1.isEmpty()) {
                    currentPage = ps1.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            case 130:
                List<BinderFile> fs2 = new ArrayList<>();
                List<BinderPage> ps2 = new ArrayList<>();
                br = feed.getTodoReference();
                files = br.getFiles();
                for (EntityBase entityBase : files) {
                    if (entityBase instanceof BinderFile) {
                        fs2.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps2.add((BinderPage) entityBase);
                    }
                }

                // Shares the first file, or the file of the first page when the reference has only
                // pages, together with all its pages.
                BinderFile file3 = fs2.isEmpty() ? ps2.get(0).getFile() : fs2.get(0);
                shareFilePages(file3, ps2);
                break;
            case 131:
                List<BinderFile> fs6 = new ArrayList<>();
                List<BinderPage> ps6 = new ArrayList<>();
                FlowReference fr6 = feed.getFlowReference();
                List<EntityBase> files6 = fr6.getFiles();
                for (EntityBase entityBase : files6) {
                    if (entityBase instanceof BinderFile) {
                        fs6.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps6.add((BinderPage) entityBase);
                    }
                }

                BinderFile file5 = fs6.isEmpty() ? ps6.get(0).getFile() : fs6.get(0);
                shareFilePages(file5, ps6);
                break;

            case 128:
                List<BinderFile> fs3 = new ArrayList<>();
                List<BinderPage> ps3 = new ArrayList<>();
                br = feed.getTodoReference();
                files = br.getFiles();
                for (EntityBase entityBase : files) {
                    if (entityBase instanceof BinderFile) {
                        fs3.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps3.add((BinderPage) entityBase);
                    }
                }

                // copyFeedItems picks files, pages or the whole feed from these lists.
                copyFeedItems(feed, fs3, ps3);

                break;
            case 129:
                List<BinderFile> fs4 = new ArrayList<>();
                List<BinderPage> ps4 = new ArrayList<>();
                FlowReference fr = feed.getFlowReference();
                List<EntityBase> files2 = fr.getFiles();
                for (EntityBase entityBase : files2) {
                    if (entityBase instanceof BinderFile) {
                        fs4.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps4.add((BinderPage) entityBase);
                    }
                }

                copyFeedItems(feed, fs4, ps4);
                break;
            case 134:
                showDeleteSignFileDialog(feed);
                break;
            case 135:
                // Position comments are deleted through a confirmation that holds the whole feed.
                confirmDeleteFeed(feed);
                break;
            case 139:
                // Asks for a name and creates a to-do with the feed's resource.
                showAddToDoDialog(feed);
                break;
        }

    }

    private void editComment(DecoratedFeed df, BinderComment comment) {
        // Ends any earlier edit first so only one row is hidden at a time, then hides the row
        // being edited.
        cancelEditing();

        BinderFeed feed = df.getOriginalFeed();
        editingFeed = feed;
        if (chatAdapter != null) {
            chatAdapter.removeEditFeedFromUI(df);
        }
        // Send-message views are shown only from INPUT_TODO; the field starts at INPUT_NORMAL.
        if (inputMode == INPUT_TODO) {
            showSendMessageViews();
        }
        // The edit bar replaces the input controls before the text is loaded; with a null comment
        // the bar shows with no text and textBeforeEdit stays null.
        switchInputLayout(true);
        if (feed == null || inputEditText == null || comment == null) {
            return;
        }

        textBeforeEdit = BinderCommentUtil.getComment(comment);
        // Caret at the end; the keyboard comes 200 ms later, after the layout has switched.
        inputEditText.setText(textBeforeEdit);
        inputEditText.setSelection(textBeforeEdit.length());
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    public void onEditMeetClick(final BinderFeed feed) {
        if (feed == null)
            return;

        // Only flows whose base object is a meet, a UserBinder, can be edited.
        final BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase base = flow.getBaseObject();
        if (base == null || !(base instanceof UserBinder)) {
            return;
        }

        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom((UserBinder) base);

        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // The editor gets the meet and this binder's object id.
        args.putString("key_binder_id", getUserBinder().getObjectId());
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class,
                MeetFlowEditFragment.class.getName(), args, MeetFlowEditFragment.TAG);
    }

    private void mentionActor(BinderFeed feed) {
        // Needs an actor name; any edit in progress is cancelled because the input is replaced.
        if (inputEditText == null || feed == null
                || TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
            return;
        }

        cancelEditing();

        // Replaces the input with a trimmed mention: a name with surrounding spaces such as " Name
        // " gives "@Name ", ending in a space so typing can continue.
        inputEditText.setText(String.format("@%s ", BinderFeedUtil.getActorName(feed).trim()));
        Editable editable = inputEditText.getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }

        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    private void toggleFavorite(BinderFeed feed) {
        if (mPresenter != null) {
            // Sends the opposite of the feed's current favourite state.
            mPresenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    @Override
    public void onProgressbarUpdate(ProgressBar progressBar, TextView timeView, boolean isSelf) {

    }

    /**
     * Check if 2FA verification is required for the given feed type
     */
    private boolean requires2FA(DecoratedFeed feed) {
        // The listed original feed types need a 2FA check before their context menu opens; all
        // others open directly.
        int originalFeedType = feed.getOriginalFeedType();
        switch (originalFeedType) {
            case 200:
            case 201:
            case 640:
            case 720:
            case 642:
            case 722:
            case 641:
            case 721:
            case 647:
            case 645:
            case 646:
            case 726:
            case 606:
            case 724:
                return true;
            default:
                return false;
        }
    }

    /**
     * Open menu feed item.
     *
     * @param feed The feed item.
     * @param view The view.
     */
    private void openContextMenuWith2FA(DecoratedFeed feed, final View view) {
        Log.i(TAG, "check2FABeforeShowContextMenu() called with: feed = {}, view = {}",
                feed, view);
        // Without a feed the menu opens directly.
        if (feed == null) {
            getActivity().openContextMenu(view);
            return;
        }

        // The controller is looked up for the feed's own binder, not taken from this fragment's
        // field.
        String binderId = feed.getOriginalFeed().getBinderId();
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager
                .getInstance()
                .getObject(binderId, "ChatController");
        ActionListener<ApiCallback<Boolean>> twoFaListener = chatController == null ? null
                : chatController.get2FAActionListener();
        if (twoFaListener != null && requires2FA(feed)) {
            twoFaListener.onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG,
                            "check2FABeforeShowContextMenu: onCompleted() called with: result = {}",
                            result);
                    // The menu opens only on a true result; errors are logged and nothing opens.
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG,
                            "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view,
            Object param) {
        // Dispatches a row event; unless a case returns early, the keyboard is hidden afterwards.
        switch (type) {
            case AUDIO:
                // Plays the voice feed; when it ends, playback continues with the next feed by the
                // same actor.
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
                // Asks before cancelling the upload of this feed.
                showCancelUploadDialog(feed.getOriginalFeed());
                break;
            case VIDEO:
                playFeedMedia(feed.getOriginalFeed());
                break;
            case PAGE:
                // Opens the feed's page for viewing, or for editing under EDIT_PAGE.
                openFeedPage(feed.getOriginalFeed(), PageMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openFeedPage(feed.getOriginalFeed(), PageMode.EDIT_PAGE);
                break;
            case CONTAINER_LONG:
            case TODO_LONG:
                // Long presses on containers and to-dos raise the context menu, with a 2FA check
                // for some feed types.
                openContextMenuWith2FA(feed, view);
                break;
            case EMAIL_RESOURCE:
                // param is the index of the tapped email attachment.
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
                // An MX button keeps its action, postback data, text and user id in tags 1 to 4;
                // bot_account_link asks for a web app token and bot_postback posts back with the
                // app's domain URL.
                String action =(String)view.getTag(R.id.tag_key_1);
                String postBackData =(String)view.getTag(R.id.tag_key_2);
                String text =(String)view.getTag(R.id.tag_key_3);
                String userId =(String)view.getTag(R.id.tag_key_4);
                if("bot_account_link".equals(action)){
                    if(mPresenter != null){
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
                    // Members are added to the inner binder of this chat's own binder.
                    Bundle extras = getArguments();
                    Parcelable p = extras.getParcelable(ARG_USERBINDER);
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
                // Opens a fixed service page through UIDevice.openURL.
                UIDevice.openURL(ApplicationDelegate.getContext(), serviceUrl);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if(mPresenter != null) {
                    // Asks the presenter for the binder's email address.
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                String binderName = (String) param;
                editDescription(binderName);
                break;
            case SIGN:
                SignatureFile signFile = feed.getOriginalFeed().getOriginalSignatureFile();
                // A deleted sign file is ignored, skipping the keyboard hide as well.
                if (signFile.isDeleted()) {
                    return;
                }
                BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, signFile, false);
                break;
            case PLAY_MEET_RECORDING:
                String url = feed.getOriginalFeed().getMeetRecordUrl();
                // Plays the meet recording URL when the feed has one.
                if(url != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), url);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;

            case FLOW:
                // Opens the flow without the keyboard, unlike Reply.
                openFlow(feed, false);
                break;

            case FLOW_ATTACHMENT:
                // Attachments of flows and to-dos open their first usable page or file.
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
                // A host listener for missed-call taps takes precedence; the SDK user agent gets
                // no call-back; otherwise a confirmation dialog offers the call.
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
                // Order: host listener; no join under the SDK user agent; a running meet goes full
                // screen; a non-UC meet opens the join screen with its id locked; a UC meet joins
                // as an audio call unless a phone call or another meet is in progress.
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
                    MeetFloatingViewMgr.getInstance().switchToFullScreen();
                    break;
                }
                if (!meet.isUCMeet()) {
                    Bundle extras = new Bundle();
                    extras.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                    extras.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
                    extras.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meet.getSessionKey());

                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), MeetJoinFragment.class.getName(), extras, MeetJoinFragment.TAG);
                } else{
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
                    // The progress indicator stays until joinAudioCall answers either way.
                    showProgress();
                    final Meet m = new MeetImpl(meet);
                    LiveMeetManager.getInst().joinAudioCall(m, new ApiCallback<CallSession>() {

                        @Override
                        public void onCompleted(CallSession callSession) {
                            Log.i(TAG, "joinAudioCall: completed");

                            hideProgress();
                            MXAudioCallManager.getInstance().setCallSession(callSession);

                            Bundle data = new Bundle();
                            User user = new UserImpl(meet.getOwner());
                            data.putParcelable("call_peer_user", user);
                            // The meet owner becomes the call's peer.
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
                // The VCard is read from the view's second tag.
                ContactFileUtil.saveContact(getActivity(), (VCard)view.getTag(R.id.tag_key_2));
                break;
            case SHOW_CONTACT_DETAILS:
                originalFeed = feed.getOriginalFeed();
                BinderFile file = originalFeed.getFile();
                // Shows the contact file's details when the feed has a file.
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

    private void showDeleteTodoDialog(BinderFeed feed, String tag) {
        // Every confirmation dialog carries only objectId and itemId; onClickPositive rebuilds a
        // BinderFeed from them and the dialog tag picks the action.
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

    private void showDeleteChatMessageDialog(BinderFeed feed) {
        // Tag delete_chat_message_dlg, also used by showDeleteMessageDialog, deletes the feed.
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
        // Same tag and action as showDeleteChatMessageDialog, with text that also covers replies.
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
        // The tag picks the delete: flow, page or to-do comment.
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
        // The tag picks the delete: pages, a flow attachment or a to-do attachment.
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
        // Confirmed deletion goes to deleteSignatureFile.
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
        // The dialog is also kept in alertDialog; confirming cancels the upload of the feed.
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
        alertDialog = builder.create();
        super.showDialog(alertDialog, "cancel_uploading_dlg");
    }

    private void showCallBackDialog(BinderMember caller) {
        // The caller's ids travel in the dialog; confirming starts a voice call to a BinderMember
        // rebuilt from them.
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

    private void playVoiceFeed(DecoratedFeed feed) {
        // Creates the helper on first use and hands it the feed.
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feed);
        }
    }

    private void playNextFeed(DecoratedFeed feed) {
        // Continues with the next feed when it has the same actor as the finished one; otherwise
        // the chain ends.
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
        // not recording.
        if (!isRecordingVoice) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * Ignored while recording. A host long-click listener replaces the default behaviour, which is to
     * mention the author (never yourself) and open the comment panel.
     */
    private void handleAvatarLongClick(DecoratedFeed feed, View v) {
        if (feed == null) {
            return;
        }
        if(isRecordingVoice) {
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
        // In the default layout with voice on, the input goes back to the text look.
        commentPanel.setVisibility(View.VISIBLE);
        if (!isClassicLayout()&& isVoiceEnabled()) {
            recordView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            voiceButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    private void playFeedMedia(BinderFeed feed) {
        // Only original type 200 plays here: the first playable page is handed to the system
        // player.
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
                // vector URL parsed as a Uri; a local file that is gone leaves nothing to play.
                if (TextUtils.isEmpty(path)) {
                    path = page.getVectorUrl();
                    uri = Uri.parse(path);
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        uri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
                    }
                }

                if (uri != null && !TextUtils.isEmpty(path)) {
                    // Voice playback stops before the media player is opened.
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

    private boolean hasPlayableMedia(BinderFeed feed) {
        // Type 200 needs a playable page; type 260 needs a page comment with media of positive
        // duration.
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

    private BinderPage findPlayablePage(BinderFeed feed) {
        // Returns the first playable page, the same one hasPlayableMedia found.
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

    private void openFeedPage(BinderFeed feed, PageMode type) {
        // Opens the most specific target first: the page comment's page, then a position comment's
        // page, then the feed's first non-deleted page, and last the feed's file.
        if (feed == null) {
            return;
        }
        BinderPage page = null;
        // check if the feed is related to a one page
        if (feed.getPageComment() != null) {
            page = feed.getPageComment().getPage();
            if (page != null) {
                openFeedEntity(feed, type, page);
                return;
            }
        }
        if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null && feed.getFlow().getBaseObject() instanceof BinderPositionComment) {
            page = ((BinderPositionComment) feed.getFlow().getBaseObject()).getPage();
            if (page != null) {
                openFeedEntity(feed, type, page);
                return;
            }
        }
        page = feed.getFirstPage();
        if (page != null) {
            //get the picked page if has multiple pages
            List<BinderPage> pages = feed.getPages();
            BinderPage pickedPage = null;
            if (pages != null) {
                // When no page is left undeleted the loop ends holding the last page, and that one
                // is passed on.
                for (int i = 0; i < pages.size(); i++) {
                    pickedPage = pages.get(i);
                    if (pickedPage != null && !pickedPage.isDeleted()) {
                        break;
                    }
                }
            }
            openFeedEntity(feed, type, pickedPage);
            return;
        }

        BinderFile file = feed.getFile();
        openFeedEntity(feed, type, file);
    }

    private void openFeedEntity(BinderFeed feed, PageMode type, EntityBase entity) {
        // Only pages and files can be opened, and only when the feed has a parent object.
        if (feed == null || type == null || entity == null) {
            return;
        }

        if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            return;
        }

        BinderObject parent = feed.getBinderObject();
        if (entity != null && parent != null) {
            // Voice playback stops before leaving the chat.
            stopVoicePlayback();
            switch (type) {
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), parent, entity);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(getActivity(), parent, null, entity);
                    break;
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(getActivity(), parent, entity, false);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), parent, entity, false);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(getActivity(), parent, entity);
                    break;
                default:
                    break;
            }
        }
    }

    private void shareFilePages(BinderFile file, List<BinderPage> pages) {
        // Asynchronous; the result arrives in onPageRequestPublicViewUrlSuccess or
        // onPageRequestPublicViewUrlFailed.
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, pages);
        }
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> pages, String externalEditUrl, String multiShareUrl, String orgUrl) {
        if (mPresenter != null) {
            // The presenter may handle the share itself; otherwise the shared PageFeedShareHelper
            // is reset, given this activity and the source, and shows the options.
            if (!mPresenter.handleShareResource(externalEditUrl, multiShareUrl, orgUrl)) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                boolean hasAnnotation = false;
                if (file != null) {
                    PageFeedShareHelper.getInstance().setSource(file);
                } else if (pages != null && !pages.isEmpty()) {
                    BinderPage page = pages.get(0);
                    if (page != null) {
                        // A page with any page elements counts as annotated, e.g. 2 elements make
                        // hasAnnotation true.
                        hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(page).size() > 0;
                        PageFeedShareHelper.getInstance().setSource(page);
                    }
                }
                PageFeedShareHelper.getInstance().showShareOptions(BinderPageUtil.canOpenIn(pages), hasAnnotation, externalEditUrl, 1);
            }
        }
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int error, String msg) {
        if (mPresenter != null) {
            // Shows a toast only if the presenter did not handle the failure.
            if (!mPresenter.handleShareResourceFailed(error, msg)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String externalEditUrl, String multiShareUrl, String orgUrl) {
        if (mPresenter != null) {
            if (!mPresenter.handleShareResource(externalEditUrl, multiShareUrl, orgUrl)) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(mPresenter.getShareResource());
                // Meet feeds are shared without the open-in option.
                boolean showOpenInOption = !feed.isMeetFeed();
                PageFeedShareHelper.getInstance().showShareOptions(showOpenInOption, false, externalEditUrl, 2);
            }
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int error, String msg) {
        if (mPresenter != null) {
            // Same fallback toast, for resources.
            if (!mPresenter.handleShareResourceFailed(error, msg)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    private void openEmailAttachment(BinderFeed feed, Integer selectedAttachmentIndex) {
        // An attachment index out of range is logged and ignored.
        BinderResource res = getEmailAttachment(feed, selectedAttachmentIndex);
        if (res == null) {
            Log.e(TAG, "No resource");
            return;
        }
        BinderFile file = res.getFile();
        if (file != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), file);
        }
    }

    private BinderResource getEmailAttachment(BinderFeed feed, int idx) {
        // Returns null for a negative index or one at or past the end: with 2 attachments, index 2
        // gives null.
        if (feed == null || idx < 0) {
            return null;
        }
        List<BinderResource> resList = feed.getEmailAttachments();
        if (idx < resList.size()) {
            return resList.get(idx);
        }

        return null;
    }

    private void shareEmailAttachment(BinderFeed feed, int idx) {
        if (feed == null) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }

        // A feed without an attachment list is ignored.
        List<BinderResource> resources = feed.getEmailAttachments();
        if (resources == null) {
            return;
        }

        BinderResource res = getEmailAttachment(feed, idx);
        fetchShareUrl(feed, res);
    }

    private void fetchShareUrl(BinderFeed feed, BinderResource res) {
        // Asynchronous; the result arrives in onResourceRequestPublicViewUrlSuccess or
        // onResourceRequestPublicViewUrlFailed.
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, res);
        }
    }

    private void openTodo(Object todo) {
        // The host's to-do listener takes precedence over the delegate; the argument must be an
        // AbsTodo.
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl((AbsTodo) todo));
        } else if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) todo, true);
        }
    }

    private void openTodoActivities(Object todo) {
        // Same precedence; here the argument must be a BinderTodo.
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl((BinderTodo) todo));
        } else if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) todo);
        }
    }

    private void doNothing() {
    }

    private void startRecordingPage(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        // Opens the page and starts recording on it.
        openFeedPage(feed, PageMode.RECORDING_PAGE);
    }

    @Override
    public void showBinderEmail(String email) {
        // Shows the binder's email address in its own screen.
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                BinderEmailFragment.class.getName(), args);
    }

    public void onForwardTodo(BinderTodo todo) {
        if (todo == null || mPresenter == null) {
            return;
        }
        // The presenter keeps the to-do until the target binder is chosen in
        // ForwardBinderFragment.
        mPresenter.setForwardTodo(todo);
        Bundle bundle = new Bundle();
        bundle.putInt("page_choice_mode", 1);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 115);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
    }

    public void editDescription(String description) {
        // Any editor already shown is removed in the same transaction, which goes on the back
        // stack before the new editor is shown.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TAG_DESCRIPTION_EDITOR);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, TAG_DESCRIPTION_EDITOR);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The dialog tag set when it was shown selects the action; all tags but two rebuild a
        // BinderFeed from objectId and itemId only.
        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageFeed(feed);
            }
        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowAttachment(feed);
            }
        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoAttachment(feed);
            }
        } else if ("delete_todo_dlg".equals(tag) || "delete_chat_message_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFeed(feed, false);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowComment(feed);
            }
        } else if ("delete_page_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageComment(feed);
            }
        } else if ("delete_todo_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoComment(feed);
            }
        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePureTodo(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }
        } else if ("tag_delete_position_comment".equals(tag)) {
            if (mPresenter != null) {
                // This tag carries the whole feed as a BinderFeedVO, from confirmDeleteFeed.
                BinderFeedVO feedVO = Parcels.unwrap(dialog.getArguments().getParcelable("BinderFeedVO"));
                mPresenter.deletePageComment(feedVO.toBinderFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            String objectId = bundle.getString("objectId");
            String itemId = bundle.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);
            if (feed != null && mPresenter != null) {
                mPresenter.deleteSignatureFile(feed);
            }
        } else if ("dial_missed_call_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                // The missed-call dialog carries a member's ids instead of a feed's.
                BinderMember callee = new BinderMember();
                callee.setObjectId(objectId);
                callee.setId(itemId);
                mPresenter.initateVoiceCall(callee);
            }
        }
    }

    public void startScheduledMeet(UserBinder meet) {
        // Refuses when any meet is already in progress or the argument is not a meet; a started
        // meet is joined, an unstarted one started.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        boolean started = meet.isMeetStarted();
        if (started) {
            if (mPresenter != null) {
                mPresenter.joinMeet(meet);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.startScheduledMeet(meet);
            }
        }
    }

    public void onDownloadRes() {
        boolean permission = AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When isPermissionMissing returns true, storage permission is requested with request code
        // 117 and nothing is downloaded on this call.
        if (permission) {
            // When storage permission is missing, the host is asked with code 117 and nothing is
            // downloaded; onRequestPermissionsResult calls back here on grant, with the selection
            // still set.
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 117);
            }
            return;
        }
        // The first of selectedFeed, selectedFile and currentPage that is set is downloaded;
        // DownloadUtils chooses between a resource and pages and calls back, and the callback
        // clears the field.
        if (selectedFeed != null) {
            DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, selectedFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String folderName, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, resource);
                    }
                    selectedFeed = null;
                }

                @Override
                public void onDownloadPages(String folderName, List<BinderPage> pages, boolean includeAnnotation) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, pages, includeAnnotation);
                    }
                    selectedFeed = null;
                }
            });
        } else if (selectedFile != null) {
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, selectedFile, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String folderName, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, resource);
                    }
                    selectedFile = null;
                }

                @Override
                public void onDownloadPages(String folderName, List<BinderPage> pages, boolean includeAnnotation) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, pages, includeAnnotation);
                    }
                    selectedFile = null;
                }
            });
        } else if (currentPage != null) {
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, currentPage, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String folderName, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, resource);
                    }
                    currentPage = null;
                }

                @Override
                public void onDownloadPages(String folderName, List<BinderPage> pages, boolean includeAnnotation) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, pages, includeAnnotation);
                    }
                    currentPage = null;
                }
            });
        }
    }

    private void copyFeedItems(BinderFeed feed, List<BinderFile> files, List<BinderPage> pages) {
        // Remembers what to copy in the presenter and opens a chooser; the action type and id in
        // the bundle tell the chooser which copy this is.
        if (feed == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        bundle.putInt("action_module", 2);

        // Files win: a feed with 1 file and no pages copies the file. With no files and no pages,
        // a feed resource copies the whole feed; otherwise the pages are copied.
        if (files != null && !files.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(files);
            }
        } else if ((pages == null || pages.isEmpty()) && feed.getResource() != null) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 119);
            if (mPresenter != null) {
                mPresenter.setCopiedFeed(feed);
            }
        } else {
            bundle.putString("action_type", "action_copy_pages");
            bundle.putInt("action_id", 118);
            if (mPresenter != null) {
                mPresenter.setCopiedPages(pages);
            }
        }
        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        // The current binder is offered as a target only when it is writable.
        bundle.putBoolean("show_current_binder", isWritable());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        // With copying across binders the binder chooser opens; otherwise the folder chooser of
        // this binder opens directly.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                    SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                    SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder targetBinder, boolean isCurrent) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        // A copy into another binder lets the host's copy listener react, or else, with
        // enable_jump_after_copy_resource, the delegate opens the target binder.
        if (!isCurrent) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(targetBinder));
            } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                conversationDelegate.openTargetBinderAfterCopied(targetBinder);
            }
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void addPageButtonClicked() {
        // Closes the add panel after a page button was used.
        attachButton.setSelected(false);
        refreshAddPanel();
    }

    private void startVoiceRecording() {
        Log.d(TAG, "preStartRecording");
        // A new file path is created for each recording; a null path is logged and still passed to
        // the presenter.
        AudioRecorder.getInstance().createFilePath();
        final String audioPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (audioPath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        // The record bar shows before the presenter creates the voice message feed.
        updateRecordingUI(true);
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(audioPath);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, final String path) {
        // Under enable_ignore_https_in_download the presenter downloads into the public Downloads
        // folder with a cancellable dialog; otherwise DownloadUtils downloads the URL to the path.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_ignore_https_in_download)) {
            if (mPresenter != null) {
                MXDownloadDialog mxDownloadDialog = new MXDownloadDialog(getActivity(),
                        new MXDownloadDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (mPresenter != null) {
                                    mPresenter.cancelDownload();
                                }
                            }
                        });

                mPresenter.download(url,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                .getAbsolutePath(), path, mxDownloadDialog);

                mxDownloadDialog.showDownloadDialog(false);
            }
        } else {
            DownloadUtils.download(getActivity(), Uri.parse(url), path);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int error, String errorString) {

    }

    @Override
    public void scrollToFeed(EntityBase feed) {
        if (null == feed)
            return;
        // Finds the adapter position of the feed, flow or to-do; an item of another binder is
        // skipped.
        int position = 0;
        String binderId = "";
        if (feed instanceof BinderFeed) {
            binderId = ((BinderFeed) feed).getBinderId();
            position = chatAdapter.getPosition(((BinderFeed) feed).getId());
        } else if (feed instanceof BinderFlow) {
            binderId = ((BinderFlow) feed).getBinderId();
            position = chatAdapter.getPosition((BinderFlow) feed);
        } else if (feed instanceof BinderTodo) {
            binderId = ((BinderTodo) feed).getBinderId();
            position = chatAdapter.getPosition((BinderTodo) feed);
        }

        if (!binderId.equals(getUserBinder().getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }

        scrollToPosition(position);
    }

    private void scrollToPosition(final int position) {
        // Waits for the next layout, removing the listener on its first call, then selects 1 s
        // later; the position is counted from the end, so with 100 rows a position of 10 selects
        // row 90.
        final ViewTreeObserver observer = chatListView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16; earlier versions use the
                    // older name.
                    chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chatListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                chatListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != chatAdapter) {
                            int _position = chatAdapter.getCount() - position;
                            Log.e(TAG, "scrollToFeedByPosition:" + _position);
                            chatListView.setSelection(_position);
                        }
                    }
                }, 1000L);
            }
        });
        // The adapter is redrawn and asked to show up to the position, which brings the layout the
        // listener waits for.
        chatAdapter.notifyDataSetChanged();
        chatAdapter.showToPosition(position);
    }

    private boolean checkRecordAudioPermission() {
        // Missing permission asks the host with code 136 and returns false; that code's result
        // starts nothing, so the user presses again after granting.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 136);
            }
            return false;
        }
        return true;
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle bundle = new Bundle();
        // Opens the meet screen through Navigator.
        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void addLoadingFootView() {
        // Shows the footer's spinner; the footer itself stays in the list.
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeLoadingFootView() {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateListUI() {
        if (chatAdapter != null) {
            UserBinder binder = getUserBinder();
            if (binder != null) {
                boolean hasUnreadFeeds = (binder.getUnreadFeedCount() > 0);
                chatAdapter.initOriginalFeeds(chatAdapter.getFeeds(), hasUnreadFeeds ? binder.getLastAccessedTime() : 0);
            }
            chatAdapter.notifyDataSetChanged();
            chatListView.setHeaderDividersEnabled(false);
        }
        // The unread badge is updated 1 s later, after the list has laid out.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000L);
        // Scrolls to the feed, flow or to-do named in the arguments, if any.
        scrollToFeed(feedEntity);
    }

    private boolean isWritable() {
        // Write access comes from the presenter; false without one.
        return mPresenter != null ? mPresenter.canWrite() : false;
    }

    public void checkOpenIn() {
        // Needs read permission (code 127, retried on grant); the open-in argument is removed once
        // read, so later resumes do not upload the same files again.
        if (isDetached()) {
            return;
        }

        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 127);
            }
            return;
        }

        UserBinder targetBinder = null; // Open-in target binder
        if (getArguments().containsKey("extra_open_in_binder")) {
            UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder"));
            targetBinder = vo.toUserBinder();
            // Remove this argument to avoid check again
            getArguments().remove("extra_open_in_binder");
        }

        if (mPresenter != null && null != targetBinder) {
            // The presenter uploads the shared files to the target binder.
            mPresenter.uploadOpenInFiles(targetBinder);
        }
    }

    @Override
    public void notifyListDataChanged() {
        if (null != chatAdapter) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPendingInvites(int pendingInviteCount) {
        // Hidden for a count of 0 or less; the text is set only for a positive count.
        if (null != invitesBanner) {
            invitesBanner.setVisibility(pendingInviteCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != pendingInvitesText && pendingInviteCount > 0) {
            if (pendingInviteCount == 1) {
                // The branding colour is passed as # plus Integer.toHexString of the ARGB int:
                // 0xFF1E88E5 becomes #ff1e88e5, alpha digits included.
                pendingInvitesText.setText(String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve),
                        "#" + Integer.toHexString(
                                OrgBranding.getInstance().getBrandingColor())));
            } else {
                String invitesString = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingInviteCount);
                pendingInvitesText.setText(invitesString);
            }
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentCount);
        // Same pattern as showPendingInvites, for documents waiting for a signature.
        if (null != documentsBanner) {
            documentsBanner.setVisibility(pendingDocumentCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != pendingDocumentsText && pendingDocumentCount > 0) {
            if (pendingDocumentCount == 1) {
                pendingDocumentsText.setText(String.format(getResources().getString(R.string.You_have_document_to_sign),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor())));
            } else {
                String signString = String.format(getResources().getString(R.string.You_have_documents_to_sign),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()),
                        pendingDocumentCount);
                pendingDocumentsText.setText(signString);
            }
        }
    }

    @Override
    public void showPendingTransactions(int pendingTransactionCount) {
        // Same pattern as showPendingInvites, for active transactions.
        if (null != pendingTransactionsView) {
            pendingTransactionsView.setVisibility(pendingTransactionCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != pendingTransactionsText && pendingTransactionCount > 0) {
            if (pendingTransactionCount == 1) {
                pendingTransactionsText.setText(String.format(getResources().getString(R.string.you_have_one_active_transaction),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor())));
            } else {
                String transactionsString = String.format(getResources().getString(R.string.you_have_number_active_transaction),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()),
                        pendingTransactionCount);
                pendingTransactionsText.setText(transactionsString);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 117 retries the download and 127 the open-in upload once granted; 136, the audio
        // permission, starts nothing.
        switch (requestCode) {
            case 117: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadRes();
                }
            }
            break;
            case 127:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkOpenIn();
                }
                break;
            case 136: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            break;
            default:
                break;
        }
    }

    private void switchInputLayout(boolean on) {
        // On: text mode, the edit bar shows, and send, add, the attach panel and voice hide while
        // keeping their space. Off: the bar goes, add returns if files can be added, voice
        // returns, and the text row gets a 44 dp margin on the right in the default layout or on
        // the left in the classic one.
        if (on) {
            setTextOrVoiceMode(false);
            editChatLayout.setVisibility(View.VISIBLE);
            sendButton2.setVisibility(View.INVISIBLE);
            attachButton.setVisibility(View.INVISIBLE);

            if (null != attachPanel) {
                attachPanel.setVisibility(View.INVISIBLE);
            }

            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            editChatLayout.setVisibility(View.GONE);
            attachButton.setVisibility(canAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (null != attachPanel) {
                attachPanel.setVisibility(View.VISIBLE);
            }

            voiceButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentPanel.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                lp.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44.0F), 0);
            } else {
                lp.setMargins(UIDevice.dip2px(getActivity(), 44.0F), 0, 0, 0);
            }

            commentPanel.setLayoutParams(lp);
        }
    }

    private void cancelEditing() {
        // Does nothing unless an edit is in progress; otherwise restores the row, clears the edit
        // state and empties the input.
        if (null == editingFeed) {
            return;
        }

        switchInputLayout(false);

        if (null != chatAdapter) {
            chatAdapter.resumeEditFeedToUI(editingFeed);
        }
        editingFeed = null;
        textBeforeEdit = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }
    }

    @Override
    public void navigateToTimeLine() {
        // Opens the timeline and closes this adaptive screen.
        Navigator.navigateToTimeline(getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void updateRecordingUI(boolean isRecording) {
        // Recording hides the header title and shows the record bar; stopping does the reverse.
        if (headerTitle != null) {
            headerTitle.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        }
        if (recordBar != null) {
            recordBar.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRecordButton(int state) {
        if (voiceButton == null) {
            return;
        }

        // RECORD_STATE_NORMAL has no break and falls through to RECORD_STATE_PRE_RECORD, so both get
        // the plain record icon with the branding tint. RECORD_STATE_HOLD puts the icon on a branded
        // circle with the foreground tint. RECORD_STATE_RECORDING shows the stop icon with no
        // background and no tint.
        switch (state) {
            case RECORD_STATE_NORMAL: {
            }
            case RECORD_STATE_PRE_RECORD: {
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }
            break;
            case RECORD_STATE_HOLD: {
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

            }
            break;
            case RECORD_STATE_RECORDING: {
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
            }
            break;
        }

    }

    /**
     * Restarted for each recording in the classic layout; stopRecording and discardRecording
     * cancel it.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to
        // invisible
        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at
        // the end so the view
        // will fade back in
        recordIndicator.startAnimation(blinkAnimation);
    }

    @Override
    public void navigateToBotAutoLink(String jsUrl) {
        // Opens the bot's link; an empty link does nothing.
        if (!TextUtils.isEmpty(jsUrl)) {
            URL downloadUrl = null;

            try {
                downloadUrl = new URL(jsUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), downloadUrl);
        }

    }

    private void openFlow(DecoratedFeed targetFeed, boolean showKeyboard) {
        // Feeds whose resource is converting do not open.
        if (null != targetFeed && !targetFeed.isResourceConverting()) {
            BinderFeed feed = targetFeed.getOriginalFeed();
            Navigator.navigateToFlow(getActivity(), feed, showKeyboard);
        }
    }

    private void openFeedAttachment(BinderFeed feed, PageMode type) {
        // Opens the flow's base object: a non-deleted page or a file in the given mode, or a
        // non-deleted sign file in the signature viewer.
        if (null == feed) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase base = flow.getBaseObject();
        if (null == base) {
            return;
        }

        if (base instanceof BinderPage) {
            BinderPage page = (BinderPage) base;
            if (null != page && !page.isDeleted()) {
                openFeedEntity(feed, type, page);
            }
        } else if (base instanceof SignatureFile) {
            if (((SignatureFile) base).isDeleted()) {
                return;
            }
            SignatureFile originalSignatureFile = (SignatureFile) base;
            BinderObject binderObject = feed.getBinderObject();
            Navigator.navigateToViewSignAtFile(getContext(), binderObject, originalSignatureFile, false);
        } else if (base instanceof BinderFile) {
            BinderFile file = (BinderFile) base;
            openFeedEntity(feed, type, file);
        }
    }

    private void openFlowReference(BinderFeed feed, PageMode type) {
        if (null == feed) {
            return;
        }

        FlowReference ref = feed.getFlowReference();
        // Opens the first usable entity: deleted pages are skipped, and the first file opens at
        // once.
        if (ref == null || ref.isDeleted()) {
            return;
        }

        List<EntityBase> bases = ref.getFiles();
        if (bases == null || bases.isEmpty()) {
            return;
        }

        for (EntityBase b : bases) {
            if (b instanceof BinderPage) {
                BinderPage page = (BinderPage) b;
                if (null != page && !page.isDeleted()) {
                    openFeedEntity(feed, type, page);
                    break;
                }
            } else if (b instanceof BinderFile) {
                BinderFile file = (BinderFile) b;
                openFeedEntity(feed, type, file);
                break;
            }
        }
    }

    private void openTodoReference(BinderFeed feed, PageMode type) {
        if (null == feed) {
            return;
        }

        BinderReference ref = feed.getTodoReference();
        // Same as openFlowReference, for a to-do's reference.
        if (ref == null || ref.isDeleted()) {
            return;
        }

        List<EntityBase> bases = ref.getFiles();
        if (bases == null || bases.isEmpty()) {
            return;
        }

        for (EntityBase b : bases) {
            if (b instanceof BinderPage) {
                BinderPage page = (BinderPage) b;
                if (null != page && !page.isDeleted()) {
                    openFeedEntity(feed, type, page);
                    break;
                }
            } else if (b instanceof BinderFile) {
                BinderFile file = (BinderFile) b;
                openFeedEntity(feed, type, file);
                break;
            }
        }
    }

    private void confirmDeleteFeed(BinderFeed feed) {
        // The whole feed travels as a BinderFeedVO under tag tag_delete_position_comment; Cancel
        // has no listener.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        BinderFeedVO feedVO = new BinderFeedVO();
        feedVO.copyFrom(feed);
        args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        builder.setExtras(args);
        super.showDialog(builder.create(), "tag_delete_position_comment");
    }

    private ChatConfig.InputLayout getInputLayout() {
        // STYLE_DEFAULT unless a ChatConfig picks another.
        ChatConfig.InputLayout inputLayout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (null != chatConfig) {
            inputLayout = chatConfig.getInputLayout();
        }

        return inputLayout;
    }

    private boolean isDefaultInputLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (null != chatAdapter) {
            // Passes the read status on to the adapter.
            chatAdapter.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void showBinderMemberPrivileges() {
        // Chat controls show if the member may chat or upload: upload alone shows the add button,
        // if files can be added, without the input and voice button, chat alone the reverse; with
        // neither the controls hide.
        if (null != mPresenter) {
            BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();
            if (null != privileges) {
                if (null != chatAdapter) {
                    chatAdapter.setMemberPrivileges(privileges);
                }

                if (privileges.canChat() || privileges.canUploadFile()) {
                    if (null != chatControlLayout) {
                        chatControlLayout.setVisibility(View.VISIBLE);
                    }

                    if (null != attachButton) {
                        attachButton.setVisibility(privileges.canUploadFile() && canAddFile() ? View.VISIBLE : View.GONE);
                    }

                    if (null != inputEditText) {
                        inputEditText.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                    }

                    if (voiceButton != null) {
                        voiceButton.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                    }

                    if (headerTitle != null) {
                        headerTitle.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                    }

                    if (inputLayout != null) {
                        inputLayout.setVisibility(privileges.canChat() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    if (null != chatControlLayout) {
                        chatControlLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showAddToDoDialog(BinderFeed originalFeed) {
        if (originalFeed == null) {
            return;
        }
        // A separate edit dialog names the to-do made from the feed's resource; an empty name is
        // ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText etTodoName = (EditText) layout.findViewById(R.id.editText);
        builder.setView(layout);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
                String name = etTodoName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                if (mPresenter != null) {
                    mPresenter.addToDoWithFeedResource(originalFeed, name, MentionedPeopleUtil.getMentionedUserIds(name, mentionAdapter.getOriginalValues()));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
            }
        });
        Dialog dlg = builder.create();
        // The keyboard is asked to show with the dialog.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
    }

    private boolean isClassicLayout() {
        return getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC;
    }

    /**
     * Finds the input field and the panels of the input style inflated into the stub, and sets up
     * the add button.
     */
    private void initInputView(View inputFrame, Bundle savedInstanceState) {
        inputEditText = (EmojiconAutoMentionedTextView) inputFrame.findViewById(R.id.et_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnFocusChangeListener(this);
        // Mentions are suggested from the members and bots loaded into mentionAdapter.
        inputEditText.setAdapter(mentionAdapter);
        // With voice messages on, send shows while there is text to send; the voice button stands alone otherwise.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While editing, the edit bar owns the send button, so the watcher leaves it
                // alone. Otherwise, with voice on, empty input hides send (INVISIBLE) and one
                // character shows it; with voice off send always shows.
                if (sendButton != null && editingFeed == null) {
                    sendButton.setVisibility(s.length() > 0 || !isVoiceEnabled() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // Aliases that setupVoiceButton and setTextOrVoiceMode read, so they are set before either
        // runs.
        commentPanel = sendLayout;
        recordView = inputFrame.findViewById(R.id.btn_hold_talk);
        // A long press on send sends without notifying the other members.
        inputFrame.findViewById(R.id.btn_send).setOnLongClickListener(v -> {
            setNotificationOff(true);
            submitComment(false);
            return true;
        });
        // Restores the add panel's saved open state.
        setupAddButton(inputFrame, savedInstanceState != null && savedInstanceState.getBoolean(ARG_TOOLBAR_STATE));
    }

    /** The add-file panel: the importer's entries, in the panel the add button opens. */
    private void setupFileImportFragment(Bundle savedInstanceState) {
        // After recreation the existing child is reused; otherwise a new one is added to
        // layout_chat_buttons with REQUEST_FROM set to CHAT.
        fileImportFragment = (FileImportFragment) getChildFragmentManager().findFragmentByTag(FileImportFragment.class.getName());
        if (fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance(this::pickFiles, getBinderId(), false);
            fileImportFragment.getArguments().putString("REQUEST_FROM", "CHAT");
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_chat_buttons, fileImportFragment, FileImportFragment.class.getName()).commit();
        }
    }

    /**
     * The panel's files (0), photos (16) and videos (17) entries pick files of the device to upload; its camera's
     * photo (18) and video (19) have the camera app write one into a file of the app to upload; its to-do (8) turns
     * the input into a to-do's; its more (21) goes to the host's more-files listener.
     */
    private void pickFiles(int id, View view, Bundle args) {
        // The to-do entry only switches the input's mode and hint; the next send creates a to-do.
        if (id == 8) {
            inputMode = INPUT_TODO;
            updateInputHint();
            inputEditText.requestFocus();
            return;
        }
        // The more entry goes to the host's listener only when there is one; otherwise it falls
        // through to the picker.
        if (id == 21 && chatController != null && chatController.getMoreFilesActionListener() != null) {
            chatController.getMoreFilesActionListener().onAction(view, null);
            return;
        }
        if (id == 18 || id == 19) {
            // The camera writes into a new temp file named photo_ or video_ plus the current
            // milliseconds, with .jpg or .mp4; the write grant lets the camera app use the content
            // Uri.
            cameraFile = new File(ApplicationDelegate.getTempFolder(), (id == 18 ? "photo_" : "video_")
                    + System.currentTimeMillis() + (id == 18 ? ".jpg" : ".mp4"));
            startActivityForResult(new Intent(id == 18 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileUriParser.fileToUri(getActivity(), cameraFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_TAKE_MEDIA);
            return;
        }
        // Any other id asks FileUriParser for a picker intent; without one, no picker opens.
        Intent pick = FileUriParser.pickFilesIntent(id);
        if (pick != null) {
            startActivityForResult(pick, REQUEST_PICK_FILES);
        }
    }

    /** The files picked go up as files shared into this chat do, once the chat shows again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result needs RESULT_OK and a target file; a picker result needs RESULT_OK and
        // data; a cancelled camera, for example, returns here.
        boolean taken = requestCode == REQUEST_TAKE_MEDIA && resultCode == Activity.RESULT_OK && cameraFile != null;
        if (!taken && (requestCode != REQUEST_PICK_FILES || resultCode != Activity.RESULT_OK || data == null)) {
            return;
        }
        List<Uri> uris = taken ? new ArrayList<>(Collections.singletonList(Uri.fromFile(cameraFile)))
                : FileUriParser.pickedUris(data);
        // The Uris are parked in ApplicationDelegate and the open-in argument is set to this
        // chat's own binder, so checkOpenIn in onResume uploads them.
        ApplicationDelegate.getInstance().setOpenInUris(uris);
        getArguments().putParcelable("extra_open_in_binder", getArguments().getParcelable(ARG_USERBINDER));
    }

    /** The emoji panel the emoji button opens; it tells this fragment the emoji picked. */
    private void setupEmojiconsFragment(Bundle savedInstanceState) {
        emojiconsFragment = (EmojiconsFragment) getChildFragmentManager().findFragmentByTag(EmojiconsFragment.class.getName());
        // Reused after recreation, otherwise added to layout_emojicon.
        if (emojiconsFragment == null) {
            emojiconsFragment = new EmojiconsFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_emojicon, emojiconsFragment, EmojiconsFragment.class.getName()).commit();
        }
    }

    private void updateInputHint() {
        if (inputEditText != null) {
            // To-do mode shows the to-do hint; both message modes show the message hint.
            inputEditText.setHint(inputMode == INPUT_TODO ? R.string.Add_a_To_Do_item : R.string.Type_a_message);
        }
    }

    /** Mode 1 sends without a notification to the other members. */
    private void setNotificationOff(boolean notificationOff) {
        // Also tells the presenter whether the next message goes without a notification.
        inputMode = notificationOff ? INPUT_SILENT : INPUT_NORMAL;
        if (mPresenter != null) {
            mPresenter.setSendNotificationOff(notificationOff);
        }
        updateInputHint();
    }

    /** Leaves the to-do mode: the input sends messages again. */
    private void showSendMessageViews() {
        // Leaving to-do mode means normal mode with notifications on.
        setNotificationOff(false);
    }

    private void clearInputFocus() {
        // Drops focus, which also hides the keyboard through onFocusChange, and hides it directly
        // as well.
        if (inputEditText != null) {
            inputEditText.clearFocus();
            UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
        }
    }

    private void cleanupViews() {
        // Drops pending typing updates and the recording dialog together with the view.
        if (typingHandler != null) {
            typingHandler.removeCallbacksAndMessages(null);
        }
        if (recordProgressDialog != null) {
            recordProgressDialog.dismiss();
        }
    }

    /** The keyboard goes with the input's focus. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            UIDevice.hideSoftKeyboard(getActivity(), v);
        }
    }

    /** The host's avatar listener takes the tap; else the member's profile opens. */
    private void showUserProfile(DecoratedFeed feed) {
        BinderMember member = feed.getOriginalFeed().getActor();
        // A null actor, or a profile the presenter handles itself, ends here.
        if (member == null || (mPresenter != null && mPresenter.handleUserProfile(member))) {
            return;
        }
        EntityVO vo = new EntityVO();
        vo.setObjectId(member.getObjectId());
        vo.setItemId(member.getId());
        Bundle args = new Bundle();
        args.putParcelable("EntityVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), BinderMemberProfileFragment.class, args);
    }

    /** The pinned items are the chat's messages: the list shows them alone. */
    private void showAllPinnedItems() {
        showChatOnly();
    }

    private void openNote(BinderFeed feed) {
        // Notes open like any page feed.
        openFeedPage(feed, PageMode.NORMAL_PAGE);
    }

    @Override
    public void setListItems(boolean isUpToDate, List<BinderFeed> feeds) {
        // The first list has no new-messages marker (0); a full UI update follows only when the
        // list is up to date.
        if (chatAdapter != null) {
            chatAdapter.initOriginalFeeds(feeds, 0);
            if (isUpToDate) {
                updateListUI();
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        // Added and updated feeds both replace: matching copies, found by equals, are removed and
        // the given ones appended.
        replaceFeeds(feeds, feeds);
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        replaceFeeds(feeds, feeds);
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        // Deleted feeds are only removed.
        replaceFeeds(feeds, new ArrayList<BinderFeed>());
    }

    /** The list loses the removed feeds and gets the added ones, keeping the new-messages line while there are unread feeds. */
    private void replaceFeeds(List<BinderFeed> removed, List<BinderFeed> added) {
        if (chatAdapter == null) {
            return;
        }
        // Mutates the adapter's own feed list in place and rebuilds the adapter from it, keeping
        // the marker from the last accessed time while there are unread feeds.
        List<BinderFeed> feeds = chatAdapter.getFeeds();
        feeds.removeAll(removed);
        feeds.addAll(added);
        UserBinder binder = getUserBinder();
        chatAdapter.initOriginalFeeds(feeds, binder != null && binder.getUnreadFeedCount() > 0 ? binder.getLastAccessedTime() : 0);
    }

    @Override
    public void updateTypingIndicator(BinderMember member, long time) {
        // Posts to typingHandler with arg1 2, the typing value, and the event time under
        // chat_feed_timestamp, so the map is only changed from that handler.
        if (typingHandler != null) {
            Message msg = typingHandler.obtainMessage(MSG_ADD_TYPING_USER, 2, 0, new ArrayList<>(Collections.singletonList(member)));
            msg.getData().putLong("chat_feed_timestamp", time);
            typingHandler.sendMessage(msg);
        }
    }
}
