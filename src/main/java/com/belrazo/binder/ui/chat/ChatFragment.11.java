package com.belrazo.binder.ui.chat;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXDownloadDialog;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import org.parceler.Parcels;

/**
 * The Chat Fragment to display the feed list with a chat view
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatListViewAdapter.ChatListViewAdapterNotification, View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,ChatView,
        VoiceFeedHelper.OnVoiceCommentListener {

    private final static String TAG = "chat_fragment";

    private TextView titleView;
    private EmojiconAutoMentionedTextView inputEditText; // chat edit text
    private BrandingImageButton sendButton2;
    private BrandingImageButton attachButton;
    private LinearLayout inputLayout2;

    private View cancelPanel;
    private View editChatLayout;
    private TextView headerTitle;
    private View dividerView;
    private BinderPage currentPage = null;
    private BinderFeed editingFeed = null; // Feed in editing mode
    private String draftText = null;
    private View chatControlLayout;
    private RelativeLayout inputBar;
    private ImageButton voiceButton;
    private View pendingTransactionsView;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView msgCountDescription;
    private AlphaAnimation blinkAnimation;
    private boolean isClassicLayout = false;
    private ChatConfig chatConfig;

    private LinearLayout inputLayout;
    private LinearLayout commentPanel;
    private ImageView avatarView;
    private RelativeLayout attachPanel;
    private ListView chatListView;
    private FileImportFragment fileImportFragment;
    private ChatAdapter chatAdapter;
    private MentionedPeopleAdapter mentionAdapter;
    private ConversationModelDelegate conversationDelegate;
    private AlertDialogFragment alertDialog;
    private View chatInputView;
    private EntityBase feedEntity = null;

    private enum PageMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    /**
     * The flag picks between two paths. When set, the presenter downloads into the public
     * Downloads directory with a progress dialog whose cancel calls cancelDownload(). Otherwise
     * the file is handed to DownloadUtils. Without a presenter the flagged path does nothing.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String url, final String path) {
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

                // The dialog is shown only after it has been passed to the download call.
                mxDownloadDialog.showUpgradeDialog(false);
            }
        } else {
            DownloadUtils.download(getActivity(), Uri.parse(url.toString()), path);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int error, String errorString) {

    }

    @Override
    public void scrollToFeed(EntityBase feed) {
        if (null == feed)
            return;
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

    /**
     * Scrolls so that a row counted from the end of the adapter is selected. With 50 rows and
     * position 3, row 47 is selected. The listener is added before notifyDataSetChanged(), so the
     * layout pass that the change triggers is the one that fires it.
     */
    private void scrollToPosition(final int position) {
        final ViewTreeObserver observer = chatListView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removes itself on the first layout so the scroll happens only once per call.
                    // The remove method was renamed at API 16, so older devices need the
                    // deprecated name.
                    chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chatListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Waits a further second after layout before selecting. The adapter is re-checked
                // inside because the fragment's views may be torn down by then.
                chatListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (null != chatAdapter) {
                            // The target row is measured from the bottom, matching how
                            // getPosition() values are used here.
                            int _position = chatAdapter.getCount() - position;
                            Log.e(TAG, "scrollToFeedByPosition:" + _position);
                            chatListView.setSelection(_position);
                        }
                    }
                }, 1000L);
            }
        });
        chatAdapter.notifyDataSetChanged();
        chatAdapter.showToPosition(position);
    }

    /**
     * Returns false after asking for RECORD_AUDIO with request code 136, and true when no request
     * was needed.
     */
    private boolean checkRecordAudioPermission() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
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
        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void addLoadingFootView() {
        if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeLoadingFootView() {
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Unread marking uses the last accessed time only while the binder reports unread feeds.
     * Otherwise 0 is passed. The unread indicator is refreshed a second later, after the list has
     * settled, and then the list scrolls to feedEntity if one is set.
     */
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
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000L);
        scrollToFeed(feedEntity);
    }

    /**
     * Reports not writable while no presenter is attached.
     */
    private boolean isWritable() {
        return mPresenter != null ? mPresenter.canWrite() : false;
    }

    /**
     * The storage request uses code 127. The matching branch in onRequestPermissionsResult calls
     * this method again once access is granted, so the upload resumes from the top.
     */
    public void checkOpenIn() {
        if (isDetached()) {
            return;
        }

        // A true result is treated as "permission missing". The method asks for it and stops
        // without touching the arguments.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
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
        if (null != cancelPanel) {
            cancelPanel.setVisibility(pendingInviteCount > 0 ? View.VISIBLE : View.GONE);
        }

        // The first format argument is the branding color as "#" plus Integer.toHexString of the
        // ARGB int. 0xFF336699 becomes "#ff336699", including alpha, and leading zero digits are
        // not padded. A count of 0 hides the panel and leaves the text as it was.
        if (null != pendingInvitesText && pendingInviteCount > 0) {
            if (pendingInviteCount == 1) {
                // The singular string takes only the color. The plural one also takes the count as
                // a second argument.
                pendingInvitesText.setText(String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve),
                        "#" + Integer.toHexString(
                                OrgBranding.getInstance().getBrandingColor())));
            } else {
                String signString = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), pendingInviteCount);
                pendingInvitesText.setText(signString);
            }
        }
    }

    @Override
    public void showPendingDocuments(int pendingDocumentCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentCount);
        if (null != chatInputView) {
            chatInputView.setVisibility(pendingDocumentCount > 0 ? View.VISIBLE : View.GONE);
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
        if (null != pendingTransactionsView) {
            pendingTransactionsView.setVisibility(pendingTransactionCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != msgCountDescription && pendingTransactionCount > 0) {
            if (pendingTransactionCount == 1) {
                msgCountDescription.setText(String.format(getResources().getString(R.string.you_have_one_active_transaction),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor())));
            } else {
                String signString = String.format(getResources().getString(R.string.you_have_number_active_transaction),
                        "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()),
                        pendingTransactionCount);
                msgCountDescription.setText(signString);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked, since each request here asks for a single
        // permission. An empty result, as with a cancelled request, does nothing.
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

    /**
     * "on" enters edit mode. Send, attach, the attach panel and voice become INVISIBLE, which
     * keeps their space in the layout. "off" restores them, and attach is shown only when
     * canAddFile() allows it.
     */
    private void switchInputLayout(boolean on) {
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
            // Reserves 44dp beside the comment panel: on the right for the default layout, on the
            // left for any other style. At density 2.0 this is 88px.
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                lp.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44.0F), 0);
            } else {
                lp.setMargins(UIDevice.dip2px(getActivity(), 44.0F), 0, 0, 0);
            }

            commentPanel.setLayoutParams(lp);
        }
    }

    /**
     * Does nothing unless a feed is being edited. The feed is handed back to the adapter before
     * editingFeed is cleared, because resumeEditFeedToUI needs it.
     */
    private void cancelEditing() {
        if (null == editingFeed) {
            return;
        }

        switchInputLayout(false);

        if (null != chatAdapter) {
            chatAdapter.resumeEditFeedToUI(editingFeed);
        }
        editingFeed = null;
        draftText = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }
    }

    @Override
    public void navigateToTimeLine() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    private void updateRecordingUI(boolean isRecording) {
        if (headerTitle != null) {
            headerTitle.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        }
        if (inputBar != null) {
            inputBar.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRecordButton(int state) {
        if (voiceButton == null) {
            return;
        }

        // State 101 has no break and falls through to 102, so both get the plain record icon with
        // the branding tint. 103 puts the icon on a branded circle with the foreground tint. 104
        // shows the stop icon with no background and no tint.
        switch (state) {
            case 101: {
            }
            case 102: {
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }
            break;
            case 103: {
                voiceButton.setImageResource(R.drawable.chat_action_record);
                // The circle drawable is tinted with the branding color before it is set as the
                // button background.
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

            }
            break;
            case 104: {
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
            }
            break;
        }

    }

    /**
     * Each call builds a new animation and replaces the stored one. One fade out and back in takes
     * 1 second.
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
        avatarView.startAnimation(blinkAnimation);
    }

    @Override
    public void navigateToBotAutoLink(String jsUrl) {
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

    /**
     * Opening is skipped while the feed's resource is still converting.
     */
    private void openFlow(DecoratedFeed targetFeed, boolean showKeyboard) {
        if (targetFeed.isResourceConverting()) {
            return;
        }

        if (null != targetFeed) {
            BinderFeed feed = targetFeed.getOriginalFeed();
            Navigator.navigateToFlow(getActivity(), feed, showKeyboard);
        }
    }

    /**
     * Opens the flow's base object. Pages and signature files are skipped once deleted. A missing
     * feed, flow or base object does nothing.
     */
    private void openFeedAttachment(BinderFeed feed, PageMode type) {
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
                openPage(feed, type, page);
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
            openFile(feed, type, file);
        }
    }

    /**
     * Opens only the first openable entry of the reference. Deleted pages are skipped and the loop
     * moves on, while the first BinderFile found is opened. A deleted reference, or one with no
     * files, does nothing.
     */
    private void openFlowReference(BinderFeed feed, PageMode type) {
        if (null == feed) {
            return;
        }

        FlowReference ref = feed.getFlowReference();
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
                    openPage(feed, type, page);
                    break;
                }
            } else if (b instanceof BinderFile) {
                BinderFile file = (BinderFile) b;
                openFile(feed, type, file);
                break;
            }
        }
    }

    private void openTodoReference(BinderFeed feed, PageMode type) {
        if (null == feed) {
            return;
        }

        BinderReference ref = feed.getTodoReference();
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
                    openPage(feed, type, page);
                    break;
                }
            } else if (b instanceof BinderFile) {
                BinderFile file = (BinderFile) b;
                openFile(feed, type, file);
                break;
            }
        }
    }

    /**
     * The feed is copied into a BinderFeedVO and wrapped with Parceler so it travels in the
     * dialog's arguments. The positive button reports back to this fragment's click handling under
     * the tag given here.
     */
    private void confirmDeleteFeed(BinderFeed feed) {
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

    /**
     * Falls back to STYLE_DEFAULT when no chat config has been set.
     */
    private ChatConfig.InputLayout getInputLayout() {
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
            chatAdapter.onUserEnterBinder(readStatus);
        }
    }

    /**
     * The input controls show when the member can either chat or upload. Attach also needs
     * canAddFile(). The text box, voice button, header and input layout need the chat privilege.
     * Hidden controls use GONE here, so they free their space.
     */
    @Override
    public void showBinderMemberPrivileges() {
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

    /**
     * A null feed shows no dialog.
     */
    private void showAddToDoDialog(BinderFeed originalFeed) {
        if (originalFeed == null) {
            return;
        }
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
                // An empty name adds nothing. The dialog still closes because it is a standard
                // positive button.
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                if (mPresenter != null) {
                    // Mentioned user ids are taken from the typed name against the mention
                    // adapter's full list.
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
        // The soft input mode is set before show() so the keyboard opens together with the dialog.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
    }
}
