package com.belrazo.binder.ui.chat;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Hosts the chat feed list and builds its long-press context menu. The menu depends on feed type,
 * member privileges, feature flags and the optional ChatConfig.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener
          , ChatListViewAdapter.ChatListViewAdapterNotification, ChatView
          , EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener
          , VoiceFeedHelper.OnVoiceCommentListener {
    private BrandingImageButton brandingButton;
    private ListView chatListView;

    private BinderFile selectedFile = null;
    private FlexibleRichTextView pendingInvitesText;
    /**
     * When true, the context menu listener returns before adding anything, so the menu stays
     * empty.
     */
    private boolean contextMenuDisabled;

    /**
     * When null, flag values and built-in defaults decide the menu. When set, it overrides most of
     * them.
     */
    private ChatConfig chatConfig;

    private enum PageMode {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    /**
     * Builds the context menu for a long-pressed chat row. Every item uses group 1 and order 0, so
     * items appear in the order they are added, and the order of the add calls is the visible
     * order. The same label can carry different item ids in different branches (Delete is 101,
     * 105, 108, 119, 120 and others), so the selection handler must dispatch on the id, not the
     * title. Feed types that match no branch get only what the superclass adds.
     */
    private View.OnCreateContextMenuListener contextMenuListener=new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // no context menu while it is disabled
            if( contextMenuDisabled){
                return;
            }

            // May be null. Every privilege-gated item checks for null, so a null value hides all
            // of those items.
            BinderMemberPrivileges privileges = mPresenter.getBinderMemberPrivileges();

            // The superclass handler runs before any item is added here.
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            // This cast requires the listener to be registered on an AdapterView, so that menuInfo
            // carries a list position.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // A position with no item gives null and an empty menu.
            DecoratedFeed feed = (DecoratedFeed) chatListView.getItemAtPosition(info.position);
            if (feed == null) {
                return;
            }

            // When a config is present it replaces the flag entirely; the flag is then ignored.
            boolean hasFavorite = Flaggr.getInstance().isEnabled(R.bool.enable_favorite);
            if (chatConfig != null) {
                hasFavorite = chatConfig.isFavoriteEnabled();
            }

            int feedType = feed.getFeedType();
            boolean bFlowBookmark = false;
            BinderFeed origFeed = feed.getOriginalFeed();
            BinderFlow flow = origFeed.getFlow();
            int origType = origFeed.getType();

            if(flow != null) {
                bFlowBookmark = flow.isBookmarked();
            }

            // an expire time of -1 means no time limit
            int editExpiry = 30 * 60 * 1000;
            if (chatConfig != null) {
                editExpiry = chatConfig.getModifyExpireTime();
            }
            int deleteExpiry = 30 * 60 * 1000;
            if (chatConfig != null) {
                deleteExpiry = chatConfig.getDeleteExpireTime();
            }
            // Defaults to -1 when chatConfig is null. Only isFileNotExpired reads it.
            int deleteFileExpiry = -1;
            if (chatConfig != null) {
                deleteFileExpiry = chatConfig.getFileDeleteExpireTime();
            }
            // Unlike the other switches, the config narrows this one rather than replacing it.
            // Both the presenter and, if present, the config must allow sharing.
            boolean hasShare = (mPresenter != null && mPresenter.hasShareOption());
            if (chatConfig != null) {
                hasShare = hasShare && chatConfig.isShareFileEnabled();
            }
            boolean hasTodo = true;
            if (chatConfig != null) {
                hasTodo = chatConfig.isTodoEnabled();
            }
            // Has no ChatConfig override.
            boolean hasBookmark = Flaggr.getInstance().isEnabled(R.bool.enable_bookmark);

            boolean enableContextMenuOfMessage = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                enableContextMenuOfMessage = chatConfig.isMessageFeedMenuEnabled();
            }

            // add context menus according to feedtype
            if (feedType == 1) {
                // With message menus switched off, these feeds get an empty menu, apart from
                // anything the superclass added.
                if (!enableContextMenuOfMessage) {
                    return;
                }

                if (flow != null) {

                    // Reply needs both the comment privilege and the workflow flag.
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

                if (privileges != null && privileges.canCopyToOtherBinder())
                    menu.add(1,
                            103, 0, getString(R.string.Copy_to));
                menu.add(1, 100, 0, getString(R.string.Copy));

                // Edit is offered only on the user's own feed, only when writable, and only inside
                // the edit window.
                if (feed.isMyself() && isWritable() && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                    menu.add(1, 111, 0, getString(R.string.Edit));
                }

                if (mPresenter != null && mPresenter.hasTodo() && isWritable() && hasTodo) {
                    menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                }

                // Own feeds, or others' feeds with the privilege, inside the delete window. The
                // label switches between Recall and Delete with the flag, but the id stays 101, so
                // both labels lead to the same action.
                if ((feed.isMyself() || !feed.isMyself() && privileges != null && privileges.canDeleteOthersMsg()) && (deleteExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= deleteExpiry)
                        && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    menu.add(1, 101, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
            } else if (feedType == 0) {
                // Unlike the branch above, this one offers no Copy, Copy to, Edit or To-Do, and
                // its delete uses id 105.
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
                if (origType == 630 || origType == 632 || origType == 635
                        || origType == 636 || origType == 637 || origType == 102) {

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    // Audio comments never get Copy or Edit; the same check guards both.
                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(origFeed))) {
                        menu.add(1,
                                100, 0, getString(R.string.Copy));
                    }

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

                    FlowReference flowRef = origFeed.getFlowReference();
                    // A deleted reference leaves the menu empty, including Favorite.
                    if (flowRef.isDeleted()) {
                        return;
                    }

                    if (hasFavorite) {
                        menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    menu.add(1, 129, 0, getString(R.string.Copy_to));

                    // Starts true, so an empty file list allows Download. Pages are checked one by
                    // one, and the first file that cannot be saved stops the loop. For example,
                    // three files where the second fails leave it false, and the third is not
                    // checked.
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

                    if(hasShare && (privileges != null && privileges.canShareContent())) {
                        menu.add(1, 131, 0, getString(R.string.Share));
                    }

                    if ( isSaveToAlbumEnabled && MXUIFeatureConfig.hasDownload()
                            && (chatConfig == null || chatConfig.isDownloadEnabled()) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (privileges != null && privileges.canDownload()) ) {
                        menu.add(1, 133, 0, getString(R.string.Download));
                    }

                    // Own feeds, or others' files with the privilege. In both cases the file
                    // delete window must still hold.
                    if (feed.isMyself() || (!feed.isMyself() && privileges != null && privileges.canDelOthersFile())) {
                        if (isFileNotExpired(origFeed, deleteFileExpiry)) {
                            menu.add(1, 120, 0, getString(R.string.Delete));
                        }
                    }
                } else if (origType == 260) {
                    // Here the feed's own deleted state is checked, not the reference's.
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

                if(feed.isDeleted()) return;

                BinderTodo todo = origFeed.getTodo();
                if( todo != null ) {
                    if( privileges != null && privileges.canCommentFile()) {
                        menu.add(1, 138, 0, getString(R.string.Reply));
                    }

                    // Favorite is offered only for these two original types.
                    if (origType == 600 || origType == 601) {
                        if (hasFavorite) {
                            menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                    }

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
                    return;
                }

                // No Reply or bookmark while the resource is still converting, or when the feed
                // has no flow.
                if (!feed.isResourceConverting() && flow != null) {
                    // Do not show reply action for non-preview-able file
                    boolean isNonPreviewFile = origFeed != null && origFeed.getFirstPage() == null;
                    Log.i("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                            feedType, isNonPreviewFile);

                    // Reply appears when the file has a preview page, or when the flag allows
                    // commenting on non-preview files. The comment privilege is required in both
                    // cases.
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

                BinderPage page = null;
                // The page stays null when the feed has no pages.
                if (origFeed.getPages().size() > 0) {
                    page = (BinderPage) origFeed.getPages().get(0);
                }
                String address = BinderPageUtil.getGeoLocationAddress(page);
                // A feed with an address gets Copy address. The Download check below requires an
                // empty address, so such a feed never gets Download.
                if (!TextUtils.isEmpty(address))
                    menu.add(1, 115, 0, getString(R.string.copy_address));

                // Within this group of feed types, only type 7 gets Copy.
                if (feedType == 7)
                    menu.add(1,
                            100, 0, getString(R.string.Copy));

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

                // When the owner has a delegate, only the delegate or the owner may delete.
                // Otherwise any writable member may, inside the file delete window.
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
                // Meet feeds get no menu unless the detail flag is on and the meet is not deleted.
                if(!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail)) {
                    return;
                }

                if(origFeed.isMeetDeleted()) {
                    return;
                }

                if( (privileges != null && privileges.canCommentFile()) && flow != null) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                if (hasShare)
                    menu.add(1, 113, 0, getString(R.string.Share));

                if (isWritable() && (BinderUtil.canEditMeet(origFeed.getMeet()))) {
                    menu.add(1, 118, 0, getString(R.string.Edit));
                }
            } else if (feedType == 22) {
                SignatureFile sf = origFeed.getSignatureFile();
                if (sf == null) {
                    return;
                }
                int signStatus = sf.getSignStatus();
                // Any other sign status gives an empty menu.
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

                    // The Delete check reads the original signature file, not the one read above.
                    // Only its creator sees Delete.
                    SignatureFile postSF = origFeed.getOriginalSignatureFile();
                    // DO NOT show Delete option for a sign request in status 30
                    if (postSF.getSignStatus() != 30
                            && postSF.getCreator().isMyself() && isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (isFileNotExpired(origFeed, deleteFileExpiry)) {
                            menu.add(1, 135, 0, getString(R.string.Delete));
                        }
                    }
                }

            } else if (feedType == 15) {
                if (privileges != null && privileges.canCommentFile()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (feed.isMyself() && isWritable()) {
                    // The flow's base object must be a BinderComment for this cast to succeed.
                    if ( flow!=null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject()) && (editExpiry == -1 || System.currentTimeMillis() - origFeed.getCreatedTime() <= editExpiry)) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }

                    if ((deleteExpiry == -1 || (System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteExpiry) && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                }
            } else if (feedType == 2) {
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
                if(feed.isDeleted())
                    return;

                if (hasFavorite) {
                    menu.add(1, 110, 0, getString(feed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (origFeed.getType() != 605) {

                    BinderReference ref = origFeed.getTodoReference();
                    // A deleted reference ends the menu after Favorite has already been added.
                    if( ref.isDeleted() ) {
                        return;
                    }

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

                    // Same owner and delegate rule as file deletes above, but with no expiry
                    // check.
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

                int type = feed.getOriginalFeed().getType();
                if (flow != null ) {

                    // Reply is offered for types 740 and 627. Bookmark and Delete are offered only
                    // for 740.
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

                        // Delete is offered only while the flow is not completed.
                        if(!flow.isCompleted()) {
                            if (isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 137, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }

            } else if (feedType == 29
                    || feedType == 31) {

                // These feed types offer only Reply.
                if( privileges != null && privileges.canCommentFile())
                    menu.add(1, 102, 0, getString(R.string.Reply));
            }
        }
    };

}
