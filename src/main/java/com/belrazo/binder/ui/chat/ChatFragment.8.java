package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditFragment;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcels;

/**
 * Chat screen fragment. It shows the feed list and the message input and routes list, emoji and
 * voice callbacks through ChatPresenter.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    /**
     * Page states the fragment can be in; only one applies at a time.
     */
    private enum PageMode {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    private TextView titleView;

    private ImageView avatarView;

    private RelativeLayout containerLayout;

    private BrandingImageButton actionButton;

    /**
     * 0 is the mode in which editing must first bring up the send-message views.
     */
    private int inputMode = 2;

    private BrandingImageButton sendButton2;

    private LinearLayout inputLayout2;

    private EmojiconAutoMentionedTextView inputEditText;

    private ListView chatListView;

    private boolean toggled = false;

    private long timestamp = 0L;

    private DecoratedFeed selectedFeed = null;

    private BinderFile selectedFile = null;

    private BinderPage currentPage = null;

    /**
     * Set by editComment while a comment is being edited, even when the comment itself turns out
     * to be null.
     */
    private BinderFeed editingFeed = null;
    /**
     * Holds the text loaded into the input when an edit starts.
     */
    private String draftText = null;

    private FlexibleRichTextView richTextView;

    private ChatAdapter chatAdapter;
    private MentionedPeopleAdapter mentionAdapter;
    private VoiceFeedHelper voiceFeedHelper;

    /**
     * Dispatches a context-menu choice by its raw item id. Positions outside the adapter's current
     * count are logged and ignored before getItemAtPosition is reached.
     */
    private void handleContextItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo.position < 0 || menuInfo.position >= chatAdapter.getCount()) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException "
                    + " return");
            return;
        }

        // A null item is ignored, so every case below may assume df is non-null.
        DecoratedFeed df = (DecoratedFeed) chatListView.getItemAtPosition(menuInfo.position);
        if (df == null) {
            return;
        }

        final BinderFeed feed = df.getOriginalFeed();

        switch (item.getItemId()) {
            case 100:
                // Feed type 7 copies its web page URL; all other feeds copy their plain comment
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
                // Forwarding prefers the rich text and falls back to plain text when the rich text
                // is empty. The create-binder option follows the feature flag.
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
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        ForwardBinderFragment.class.getName(), args,
                        "forward_binder_fragment");
                break;

            case 101:
                // With the delete-message flag on, a dialog handles deletion whatever the reply
                // count. Otherwise only feeds with replies get a confirmation, and feeds without
                // replies are deleted immediately.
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
                openFlow(df, true);
                break;

            case 104:
                BinderComment verbComment = feed.getBinderComment();
                if (verbComment == null) {
                    break;
                }

                final String title = verbComment.getText();
                if (!TextUtils.isEmpty(title) && mPresenter != null) {
                    ((ChatPresenter) mPresenter)
                            .createTodo(title, null,
                                    MentionedPeopleUtil.getMentionedUserIds(title,
                                            mentionAdapter.getOriginalValues()));
                }
                break;

            case 105:
                if (feed != null && mPresenter != null) {
                    mPresenter.deleteFeed(feed, false);
                }

                // The feed is deleted first, then playback stops if the voice being played belongs
                // to this feed.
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
                showDeleteTodoDialog(feed, "delete_todo_dlg");
                break;

            case 110:
                if (feed == null) {
                    break;
                }
                toggleFavorite(feed);
                break;

            case 111:
                BinderComment comment1 = feed.getBinderComment();
                editComment(df, comment1);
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
                List<BinderFile> files1 = feed.getFiles();
                List<BinderPage> pages1 = feed.getPages();
                copyFeedItems(feed, files1, pages1);
                break;

            case 115:
                BinderPageUtil.onCopyAddress(feed.getFirstPage());
                break;

            case 136:
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;

            case 118:
                onEditMeetClick(feed);
                break;

            case 119:
                // The same flag rule applies to all reply deletions: the flag routes to a dialog
                // keyed by reply kind, and without it the comment is deleted at once.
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
                BinderComment comment3 = BinderFeedUtil.getComment(feed);
                editComment(df, comment3);
                break;

            case 123:
                BinderComment comment2 = feed.getPageComment();
                editComment(df, comment2);
                break;

            case 122:
                BinderComment comment4 = feed.getPositionComment();
                editComment(df, comment4);
                break;

            case 125:
                BinderComment comment5 = feed.getTodoComment();
                editComment(df, comment5);
                break;

            case 137:
                showDeleteTodoDialog(feed, "delete_pure_todo_dlg");
                break;
            case 138:
                openTodo(feed.getTodo());
                break;

            case 113:
                // Share resolves in a fixed order. Feed type 9 is handled first: original type 804
                // fetches a record URL through the presenter, and otherwise a non-empty meet URL
                // is shared as plain text. File feeds then go through fetchShareUrl. Everything
                // else falls through to page sharing.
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
                // With no file the feed's own pages are shared. With a file whose first page has
                // type 60, the file's pages are used. Any other file is passed with pages3 still
                // null.
                if (file2 == null) {
                    pages3 = feed.getPages();
                } else if (file2.getFirstPage() != null
                        && file2.getFirstPage().getType() == 60) {
                    pages3 = file2.getPages();
                }

                shareFilePages(file2, pages3);
                break;
            // onDownloadRes takes no arguments, so the selection fields must be set before it
            // runs. Here the feed is selected, and the file and page are cleared.
            case 114:
                selectedFeed = df;
                selectedFile = null;
                currentPage = null;
                onDownloadRes();
                break;
            case 132:
                // Reference entities are split into files and pages. The first file wins, and the
                // first page is used only when there are no files. selectedFeed is cleared so the
                // download targets that entity.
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
                // br and files are declared in case 132 and only reassigned here. Java does not
                // run that declaration's initializer when the switch jumps to this label, so both
                // must be assigned before use in this case, and the same holds for case 128.
                br = feed.getTodoReference();
                files = br.getFiles();
                for (EntityBase entityBase : files) {
                    if (entityBase instanceof BinderFile) {
                        fs2.add((BinderFile) entityBase);
                    } else if (entityBase instanceof BinderPage) {
                        ps2.add((BinderPage) entityBase);
                    }
                }

                BinderFile file3 = fs2.get(0);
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

                BinderFile file5 = fs6.get(0);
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
                confirmDeleteFeed(feed);
                break;
            case 139:
                showAddToDoDialog(feed);
                break;
        }

    }

    /**
     * Only one feed is edited at a time, so any earlier edit is cancelled before this feed is
     * recorded and hidden from the list. The input layout switches even when comment is null, but
     * then the draft is left untouched.
     */
    private void editComment(DecoratedFeed df, BinderComment comment) {
        cancelEditing();

        BinderFeed feed = df.getOriginalFeed();
        editingFeed = feed;
        if (chatAdapter != null) {
            chatAdapter.removeEditFeedFromUI(df);
        }
        // Send-message views are shown only from inputMode 0; the field starts at 2.
        if (inputMode == 0) {
            showSendMessageViews();
        }
        switchInputLayout(true);
        if (feed == null || inputEditText == null || comment == null) {
            return;
        }

        // The cursor is placed after the last character. For example, a 12-character draft gets
        // its selection at 12.
        draftText = BinderCommentUtil.getComment(comment);
        inputEditText.setText(draftText);
        inputEditText.setSelection(draftText.length());
        // Focus and keyboard are posted 200 ms later on the view's queue, so they run after this
        // method and the layout switch have returned.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * Opens the meet editor only when the feed's flow has a UserBinder base object; every other
     * case returns silently. The binder is copied into a VO and wrapped with Parcels for the
     * bundle, alongside the current binder's id.
     */
    public void onEditMeetClick(final BinderFeed feed) {
        if (feed == null)
            return;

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
        args.putString("key_binder_id", getUserBinder().getObjectId());
        UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class,
                MeetFlowEditFragment.class.getName(), args, MeetFlowEditFragment.TAG);
    }

    private void mentionActor(BinderFeed feed) {
        if (inputEditText == null || feed == null
                || TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
            return;
        }

        // The input text is overwritten below, so any edit in progress is cancelled first.
        cancelEditing();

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

    /**
     * Sets favorite to the opposite of the feed's current state. The feed must be non-null; the
     * caller checks this before calling.
     */
    private void toggleFavorite(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    /**
     * Progress updates from the list adapter need no handling here.
     */
    @Override
    public void onProgressbarUpdate(ProgressBar progressBar, TextView timeView, boolean isSelf) {

    }

    /**
     * Check if 2FA verification is required for the given feed type
     */
    private boolean requires2FA(DecoratedFeed feed) {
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
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}",
                feed, view);
        if (feed == null) {
            getActivity().openContextMenu(view);
            return;
        }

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
                    Log.i("chat_fragment",
                            "check2FABeforeShowContextMenu: onCompleted() called with: result = {}",
                            result);
                    // The menu opens only on a true result. An error is logged and the menu stays
                    // closed, so a failed check never shows the menu.
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("chat_fragment",
                            "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMsg);
                }
            });
        } else {
            Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }
}
