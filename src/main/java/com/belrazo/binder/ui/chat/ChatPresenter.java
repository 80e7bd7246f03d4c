package com.belrazo.binder.ui.chat;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.util.List;

/**
 * Presenter for the chat screen, bound to ChatView as its view and to UserBinder as its model
 * through the MvpPresenter type parameters.
 */
public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    void sendTypeIndication();

    void setSendNotificationOff(boolean off);
    /**
     * Create a TODO with the specified message and file list.
     */
    void createBinderTodoWithMessage(String message, List<String> mentionedUserIds);

    void createUrlFile(String url, BinderFolder destFolder, String defaultName);

    /**
     * Sends msg as a text message mentioning mentionedUserIds; currentPageId, pageNum and img are
     * not used.
     */
    void createCommentOffline(String msg, String currentPageId, long pageNum, String img, List<String> mentionedUserIds);

    /**
     * Request to get "Anyone with the link" Url of the specified file and shared to the contacts in specified chat.
     */
    void requestFilePublicViewUrlForShare(BinderFile file, List<BinderPage> pages);

    /**
     * Get to the email address for sharing emails.
     */
    void requestBinderEmailAddress();

    /**
     * Updates description of the current binder.
     */
    void updateDescription(String description);

    /**
     * Sets the feed as favorite.
     */
    void setFavorite(@NonNull BinderFeed feed, boolean favorite);

    /**
     * Create a TODO with the specified title and content.
     */
    void createTodo(String title, String content, List<String> mentionedUserIds);

    /**
     * start a voice recoding.
     */
    void createVoiceMessageFeed(String path);

    /**
     * voiceFeed is expected to be the feed made by createVoiceMessageFeed for this recording.
     */
    void sendVoiceMessage(BinderFeed voiceFeed, String path, long duration, String description);

    /**
     * Delete page feed
     */
    void deletePageFeed(BinderFeed feed);

    /**
     * Deletes the specified feed
     *
     * @param feed  The feed will be deleted
     */
    void deleteFeed(@NonNull BinderFeed feed, boolean deleteResource);

    /**
     * 当现用于forward todo
     *
     * @param forwardTodo 要托付的代办
     */
    void setForwardTodo(BinderTodo forwardTodo);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource res);

    /** The resource whose public link was last fetched to share (a file's, an attachment, a meet recording). */
    BinderResource getShareResource();

    void setCopiedFeed(BinderFeed feed);

    void setCopiedFiles(List<BinderFile> files);

    void setCopiedPages(List<BinderPage> pages);

    /**
     * Single-resource form; the overload below takes a page list and an original flag instead.
     */
    void requestDownloadUrl(String downloadPath, BinderResource res);

    /**
     * Without the original flag the download is named as a PDF: the file name up to its first dot,
     * then ".pdf".
     */
    void requestDownloadUrl(String downloadPath, List<BinderPage> pages, boolean original);

    /**
     * Clears all unread messages in current chat.
     */
    void clearUnreadMessages();

    /**
     * The boolean result comes from the implementation; this interface gives it no fixed meaning.
     */
    boolean handleAddButtonClick();

    boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl);

    boolean handleShareResourceFailed(int errorCode, String message);

    boolean handleUserProfile(BinderMember member);

    /**
     * Join the meet under a binder.
     */
    void joinMeet(UserBinder userBinder);

    /**
     * start the scheduled meet.
     */
    void startScheduledMeet(UserBinder userBinder);

    /**
     * Cancel the uploading the file specified in the feed.
     */
    void cancelUploading(@NonNull BinderFeed feed);

    boolean canWrite();

    void uploadOpenInFiles(UserBinder binder);

    void uploadFiles(List<String> pathList);

    void updateCommentOffline(@NonNull BinderFeed feed, String msg, List<String> mentionedUserIds);

    void reloadMentionList();

    void setVoiceButtonHold(boolean hold);

    void createWebAppToken(final BinderFeed feed);

    void botPostBack(BinderFeed feed, String text, String payload, String clientId, String domain);

    void setFlowBookmark(BinderFlow flow, boolean isFav);

    void deleteFlowComment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void updateFlowComment(BinderFeed feed, String msg, List<String> mentionedUserIds);

    void updatePageComment(BinderFeed feed, String msg, List<String> mentionedUserIds);

    void deletePageComment(BinderFeed feed);

    void updateTodoComment(BinderFeed feed, String msg, List<String> mentionedUserIds);

    void deleteTodoComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    void deletePureTodo(@NonNull BinderFeed feed);

    void fetchBinderMemberPrivileges();

    /**
     * Returns the privileges loaded by fetchBinderMemberPrivileges, so call that first.
     */
    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    void addToDoWithFeedResource(BinderFeed feed, String name, List<String> mentionedUserIds);

    boolean hasAddFile();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasShareOption();

    boolean hasTodo();

    void initateVoiceCall(BinderMember binderMember);

    /**
     * Both feed and userBinder are marked non-null; sequence picks the meet recording.
     */
    void fetchMeetRecordUrlForShare(@NonNull BinderFeed feed, @NonNull UserBinder userBinder, long sequence);

    /**
     * Progress and results reach the caller through the listener; cancelDownload takes no
     * arguments.
     */
    void download(String url, String destFileDir, String destFileName, HttpsDownloadUtil.OnDownloadListener listener);

    void cancelDownload();

    void setFront(boolean front);
}
