package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;
import java.util.List;
import org.parceler.Parcels;

/**
 * Chat screen fragment. It routes list-item actions such as opening, sharing, copying, downloading
 * and deleting to the presenter or to navigation, and it receives the presenter's results through
 * ChatView.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification,
        ChatView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    private boolean isInitialized = false;
    private long lastActionTime = 0;
    /**
     * selectedFeed, selectedFile and currentPage are the download sources. onDownloadRes checks
     * them in this order and clears whichever one it used once its download callback fires.
     */
    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage currentPage = null;

    private TextView titleView;
    private ImageView avatarView;

    private BrandingImageButton sendButton2;
    private BrandingImageButton attachButton;

    private View cancelPanel;
    private ImageButton voiceButton;
    private View chatInputView;

    private FlexibleRichTextView pendingInvitesText;

    private ChatControllerImpl chatController;
    private ConversationModelDelegate conversationDelegate;

    /**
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
     * Resolves which page or file a feed refers to and opens it. The first match wins: the page of
     * a page comment, then the page of a position comment in the flow, then the feed's pages, and
     * only then the feed's file.
     */
    private void openFeedPage(BinderFeed feed, PageMode type) {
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
        // A file is used only when the feed has no first page. A feed with pages never falls
        // through to its file.
        page = feed.getFirstPage();
        if (page != null) {
            //get the picked page if has multiple pages
            List<BinderPage> pages = feed.getPages();
            BinderPage pickedPage = null;
            // If getPages() is null, pickedPage stays null, and openFeedEntity then ignores the
            // call.
            if (pages != null) {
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

    /**
     * Only BinderPage and BinderFile entities are opened. Any other entity type, a null argument,
     * or a feed without a binder object does nothing.
     */
    private void openFeedEntity(BinderFeed feed, PageMode type, EntityBase entity) {
        if (feed == null || type == null || entity == null) {
            return;
        }

        if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            return;
        }

        BinderObject parent = feed.getBinderObject();
        if (entity != null && parent != null) {
            // Voice playback is stopped before leaving the chat screen for the page view.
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
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(file, pages);
        }
    }

    /**
     * If the presenter handles the share URLs itself, the share sheet is skipped.
     */
    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> pages, String externalEditUrl, String multiShareUrl, String orgUrl) {
        if (mPresenter != null) {
            if (!mPresenter.handleShareResource(externalEditUrl, multiShareUrl, orgUrl)) {
                // PageFeedShareHelper is a shared singleton. It is cleaned up first so the
                // provider, activity and source from an earlier share are not reused. mPresenter
                // must implement PageElementsDataProvider, or the cast throws.
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                boolean hasAnnotation = false;
                // A file takes precedence over pages as the share source. hasAnnotation is only
                // computed for the first page, and an empty pages list leaves no source set.
                if (file != null) {
                    PageFeedShareHelper.getInstance().setSource(file);
                } else if (pages != null && !pages.isEmpty()) {
                    BinderPage page = pages.get(0);
                    if (page != null) {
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
                PageFeedShareHelper.getInstance().setSource(feed.getResource());
                // The "open in" option is hidden for meet feeds.
                boolean showOpenInOption = !feed.isMeetFeed();
                PageFeedShareHelper.getInstance().showShareOptions(showOpenInOption, false, externalEditUrl, 2);
            }
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int error, String msg) {
        if (mPresenter != null) {
            if (!mPresenter.handleShareResourceFailed(error, msg)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    /**
     * selectedAttachmentIndex is unboxed to int, so it must not be null.
     */
    private void openEmailAttachment(BinderFeed feed, Integer selectedAttachmentIndex) {
        BinderResource res = getEmailAttachment(feed, selectedAttachmentIndex);
        if (res == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BinderFile file = res.getFile();
        if (file != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), file);
        }
    }

    /**
     * Returns null for a null feed, a negative index or an index past the end.
     * getEmailAttachments() is expected to be non-null here.
     */
    private BinderResource getEmailAttachment(BinderFeed feed, int idx) {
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
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }

        List<BinderResource> resources = feed.getEmailAttachments();
        if (resources == null) {
            return;
        }

        BinderResource res = getEmailAttachment(feed, idx);
        fetchShareUrl(feed, res);
    }

    private void fetchShareUrl(BinderFeed feed, BinderResource res) {
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, res);
        }
    }

    private void openTodo(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) todo, true);
        }
    }

    private void openTodoActivities(Object todo) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodoActivities((BinderTodo) todo);
        }
    }

    private void doNothing() {
    }

    private void startRecordingPage(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        openFeedPage(feed, PageMode.RECORDING_PAGE);
    }

    @Override
    public void showBinderEmail(String email) {
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                BinderEmailFragment.class.getName(), args);
    }

    public void onForwardTodo(BinderTodo todo) {
        if (todo == null || mPresenter == null) {
            return;
        }
        mPresenter.setForwardTodo(todo);
        Bundle bundle = new Bundle();
        bundle.putInt("page_choice_mode", 1);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 115);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
    }

    /**
     * Shows the description editor as a dialog. Any existing "descriptionEditor" dialog is removed
     * in the same transaction, so only one is ever shown.
     */
    public void editDescription(String description) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog by popping it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, "descriptionEditor");
    }

    /**
     * The dialog tag selects the action. For most tags the arguments carry only "objectId" and
     * "itemId". A BinderFeed is rebuilt from those two ids, so the presenter gets an object
     * identified by ids alone, not the original feed instance.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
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
            // This dialog carries a parceled BinderFeedVO instead of the two ids.
            if (mPresenter != null) {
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
                BinderMember callee = new BinderMember();
                callee.setObjectId(objectId);
                callee.setId(itemId);
                mPresenter.initateVoiceCall(callee);
            }
        }
    }

    /**
     * Only one meet runs at a time: if one is in progress, nothing happens. A started meet is
     * joined and an unstarted one is started.
     */
    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w("chat_fragment", "startScheduledMeet(), meet already started!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w("chat_fragment", "startScheduledMeet(), the parameter is invalid!");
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

    /**
     * Downloads whichever source is set, checking selectedFeed, then selectedFile, then
     * currentPage. Only one source is used per call.
     */
    public void onDownloadRes() {
        boolean permission = AndroidUtils.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // When checkSelfPermission returns true, storage permission is requested with request code
        // 117 and nothing is downloaded on this call.
        if (permission) {
            Log.i("chat_fragment", "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (conversationDelegate != null) {
                conversationDelegate.requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 117);
            }
            return;
        }
        if (selectedFeed != null) {
            DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, selectedFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String folderName, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(folderName, resource);
                    }
                    // The selection is cleared only when the callback fires. If no callback fires,
                    // the same feed is used again on the next call.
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

    /**
     * Opens a destination chooser for copying. Non-empty files take precedence. Otherwise pages
     * are copied, and pages may be null. The items are stored on the presenter, and the chooser
     * only carries the source binder and action ids.
     */
    private void copyFeedItems(BinderFeed feed, List<BinderFile> files, List<BinderPage> pages) {
        if (feed == null) {
            return;
        }

        Bundle bundle = new Bundle();
        String binderId2 = getBinderId2();
        bundle.putString("sourceBoardId", binderId2);
        bundle.putInt("action_module", 2);

        if (files != null && !files.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(files);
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
        // The fragment must have been created with arguments, or getArguments() returns null here.
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        // The binder chooser is used when copying to another binder is allowed. Otherwise the user
        // goes straight to the folder chooser within the current binder.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder targetBinder, boolean isCurrent) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        // Nothing more happens when the copy target is the current binder. An SDK copy listener
        // takes precedence. Otherwise the app jumps to the target binder only if the feature flag
        // is on.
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
        // The attach button is deselected first so refreshAddPanel sees the collapsed state.
        attachButton.setSelected(false);
        refreshAddPanel();
    }

    private void startVoiceRecording() {
        Log.d("chat_fragment", "preStartRecording");
        // createFilePath must run before getRecordAbsPath so the path refers to the new recording.
        AudioRecorder.getInstance().createFilePath();
        final String audioPath = AudioRecorder.getInstance().getRecordAbsPath();
        if (audioPath == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        // The UI switches to recording mode before the presenter creates the voice feed, and it
        // does so even when the path is null.
        updateRecordingUI(true);
        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(audioPath);
        }
    }

}
