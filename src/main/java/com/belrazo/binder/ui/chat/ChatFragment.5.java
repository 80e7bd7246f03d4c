package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.sign.SignDocListFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter>
        implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, VoiceFeedHelper.OnVoiceCommentListener {

    private TextView titleView;
    private ImageView avatarView;

    private RelativeLayout inputBar;
    private BrandingImageButton sendButton2;

    /**
     * Possible values of inputMode. It starts as INPUT_NORMAL.
     */
    private static final int INPUT_TODO = 0;
    private static final int INPUT_SILENT = 1;
    private static final int INPUT_NORMAL = 2;
    private int inputMode = INPUT_NORMAL;

    private View dividerView;
    private View layoutEmojicons;
    private BrandingImageButton attachButton;
    private ImageButton voiceButton;
    private LinearLayout inputLayout2;
    private EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;

    private ListView chatListView;
    private ChatAdapter chatAdapter;

    private boolean isInitialized = false;

    private long lastActionTime = 0L;

    private Handler indicatorHandler;

    private EntityBase feedEntity = null;

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    private BinderFile selectedFile = null;
    private BinderPage currentPage = null;
    private BinderFeed editingFeed = null;

    /**
     * Compared with the input text on save. StringUtils.equals is null-safe, and equal text
     * cancels the edit instead of submitting it.
     */
    private String draftText = null;

    private View cancelPanel;
    private View chatInputView;

    private View pendingTransactionsView;
    private FlexibleRichTextView pendingDocumentsText;

    private AlertDialogFragment alertDialog;
    private boolean isClassicLayout = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            cancelEditing();
        } else if (id == R.id.tv_save) {
            String chatContent = inputEditText.getText().toString();
            // Whitespace-only input is ignored and the edit stays open, so an edit can never blank
            // out a comment.
            if (TextUtils.isEmpty(chatContent.trim())) {
                return;
            }

            // If the comment has not been changed, just cancel the editing
            if (inputEditText != null && StringUtils.equals(inputEditText.getText().toString(),
                    draftText)) {
                cancelEditing();
                return;
            }
            // Confirm update
            submitComment(true);
            switchInputLayout(false);
            if (chatAdapter != null) {
                chatAdapter.resumeEditFeedToUI(editingFeed);
            }
            // Cleared only after resumeEditFeedToUI has been given the feed, so the adapter still
            // receives the edited feed rather than null.
            editingFeed = null;
            // Reset so the unchanged-text check on the next save does not compare against text
            // from an earlier edit.
            draftText = null;
        } else if (id == R.id.btn_close_notification) {
            hideInvitesNotification();
        } else if (id == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (id == R.id.btn_close_doc_notification) {
            hideDocNotification();
        } else if (id == R.id.pending_documents_holder) {
            showSignDocList();
        } else if (id == R.id.et_input) {
            // Tapping the input closes the emoji panel only while the emoji button is checked.
            // That leaves one bottom panel at a time with the keyboard.
            if (attachLayout != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachLayout.setVisibility(View.GONE);
            }

            // hide file import ui
            if (attachButton.isSelected()) {
                attachButton.setSelected(false);
                inputLayout2.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideTransactionNotification();
        } else if (id == R.id.transaction_holder) {
            showTransactionList();
        }
    }

    private void showMemberRequests() {
        // Passes this fragment's own arguments through unchanged to the opened screen.
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class,
                super.getArguments());
    }

    /**
     * Does nothing before the view has been bound, so it is safe to call at any point in the
     * lifecycle.
     */
    private void hideInvitesNotification() {
        if (cancelPanel != null) {
            cancelPanel.setVisibility(View.GONE);
        }
    }

    private void showSignDocList() {
        // Like the member requests screen, this opens with this fragment's arguments unchanged.
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignDocListFragment.class,
                super.getArguments());
    }

    /**
     * Hides chatInputView. It does nothing if that view has not been bound.
     */
    private void hideDocNotification() {
        if (chatInputView != null) {
            chatInputView.setVisibility(View.GONE);
        }
    }

    private void showTransactionList() {
        Bundle args = new Bundle();
        // Unlike the other screens opened here, the transaction list gets a new bundle holding
        // only the binder id under the key "binderId".
        args.putString("binderId", getBinderId());
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), TransListFragment.class, args);
    }

    private void hideTransactionNotification() {
        if (pendingTransactionsView != null) {
            pendingTransactionsView.setVisibility(View.GONE);
        }
    }

    private LinearLayout attachLayout;
    private LinearLayout inputLayout;
    private EmojiconsFragment emojiconsFragment;
    private CheckableImageButton emojiButton;
    private TextView saveText;
    private DecoratedFeed pendingFeed;

    private boolean isRecordingLocked = false;

    private LinearLayout commentPanel;

    private ChatAdapterHolderFlag holderFlagUnused;
}
