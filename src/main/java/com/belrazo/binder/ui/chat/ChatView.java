/*
 * Callbacks a chat presenter uses to drive one binder's chat screen. It first hands over the whole
 * feed list, then reports additions, updates and deletions, and answers each request it ran
 * through a matching Success or Failed method.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The chat screen of one binder, as its presenter drives it.
 */
public interface ChatView extends MvpView {

    /** The binder's feeds, oldest first; more may follow when it is not up to date. */
    void setListItems(boolean isUpToDate, List<BinderFeed> feeds);

    /**
     * These report changes to the list set with setListItems, each given only the feeds concerned.
     */
    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyListDataChanged();

    /**
     * The loading footer stays shown until removeLoadingFootView is called.
     */
    void addLoadingFootView();

    void removeLoadingFootView();

    void updateListUI();

    void scrollToFeed(EntityBase feed);

    /** Another member is typing (time: when, in ms). */
    void updateTypingIndicator(BinderMember member, long time);

    void onUserEnterBinder(BinderInteractor.ReadStatus status);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void refreshSendChatUI(boolean canWrite);

    void showBinderMemberPrivileges();

    void showPendingInvites(int count);

    void showPendingDocuments(int count);

    void showPendingTransactions(int count);

    void showBinderEmail(String email);

    void startRecording(BinderFeed feed);

    void addPageButtonClicked();

    void onCopyFeedResourceSuccess(UserBinder target, boolean isCurrentBinder);

    void onCopyFeedResourceFailed();

    /**
     * The file, its pages and the three URLs arrive together; a failure comes instead to
     * onPageRequestPublicViewUrlFailed with a code and message.
     */
    void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> pages, String viewUrl, String pictureUrl,
                                           String downloadUrl);

    void onPageRequestPublicViewUrlFailed(int code, String message);

    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void onResourceRequestPublicViewUrlFailed(int code, String message);

    /**
     * Each request pairs a Success method with a Failed one that gets an error code and message.
     */
    void onRequestDownloadUrlSuccess(String url, String fileName);

    void onRequestDownloadUrlFailed(int code, String message);

    /**
     * These are navigation requests; the view decides how to open each target.
     */
    void navigateToMeet(String meetId);

    void navigateToTimeLine();

    void navigateToBotAutoLink(String token);
}
