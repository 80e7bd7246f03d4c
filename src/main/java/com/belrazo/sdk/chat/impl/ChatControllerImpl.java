/*
 * Builds the chat screen fragment for one chat and keeps the host's configuration and callbacks
 * for that chat. The constructor registers this instance in ActionListenerManager under the chat's
 * id and the key "ChatController", and cleanup removes that entry and drops every stored listener.
 * The setters store callbacks and the getters hand the same references back to whatever code reads
 * the controller. The tab index is only read when a fragment is created. Navigation calls go to
 * the last fragment created, so createChatFragment must run before scrollToFeed, openTodo or
 * openPage have any effect.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class ChatControllerImpl implements ChatController {
    /**
     * Tag for every log line here; it is the simple class name, "ChatControllerImpl".
     */
    private static final String logTag = ChatControllerImpl.class.getSimpleName();
    /**
     * Set once in the constructor and never reassigned; its id is the key for both registering and
     * unregistering in ActionListenerManager.
     */
    private final Chat chat;
    private ChatConfig chatConfig;
    /**
     * Tab to open when the next fragment is created; starts at 0 and is never pushed into a
     * fragment that already exists.
     */
    private int selectedTabIndex = 0;
    /**
     * The most recently created fragment, or null before createChatFragment and after cleanup;
     * scrollToFeed, openTodo, openPage and closeTodoDetail act on it only.
     */
    private BinderFragment binderFragment;

    private ActionListener<Todo> openTodoActionListener;

    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<TransactionData> transactionButtonClickedActionListener;
    private ActionListener<User> missedCallClickedActionListener;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;

    private EventListener<Void> chatDeletedEventListener;
    private EventListener<Void> userStorageExceededEventListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;
    private ActionListener<Meet> joinMeetActionListener;

    private ChatMessageTextFilter chatMessageTextFilter;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private EventListener<List<ChangedChatMemberInfo>> membersChangedEventListener;
    /**
     * Holds the caller's list reference as given, with no copy, so later changes the caller makes
     * to that list are seen through getExtraTabs.
     */
    private List<ChatTab> extraTabs;

    /**
     * The constructor dereferences chat right away, so the registry entry exists for as long as
     * the instance is in use, until cleanup removes it.
     */
    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        // register the ChatController object in ActionListenerManager
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(logTag, "createChatFragment() called");

        // When there is no chat, null is returned instead of a fragment, so callers must handle a
        // null result.
        if (chat == null) {
            Log.i(logTag, "Chat item is null!");
            return null;
        }

        // Get the user binder from chat.
        UserBinder binder = ((ChatImpl) chat).getUserBinder();
        // When the chat has no UserBinder there is nothing to show, so null is returned and
        // binderFragment keeps its previous value.
        if (binder == null) {
            Log.e(logTag, "createChatFragment: can't find UserBinder.");
            return null;
        }
        // Create the chat fragment
        Bundle args = new Bundle();
        // The binder is copied into a value object and wrapped with Parcels.wrap so it can travel
        // in the fragment's argument Bundle under the key "UserBinderVO".
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        // Example: switchTab(2) followed by createChatFragment() puts 2 under "arg_jump_to_tab". A
        // later switchTab(1) leaves the shown fragment as it is and only affects the next fragment
        // created.
        args.putInt("arg_jump_to_tab", selectedTabIndex);
        // Every successful call makes a new fragment and overwrites the reference, so an earlier
        // fragment stops receiving scroll, open and back calls from this controller.
        binderFragment = new BinderFragment();
        binderFragment.setArguments(args);
        Log.i(logTag, "createChatFragment() returned: " + binderFragment);
        return binderFragment;
    }

    @Override
    public void setExtraTabs(List<ChatTab> extraTabs) {
        // A null argument is stored as is; cleanup also resets this field to null.
        this.extraTabs = extraTabs;
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.i(logTag, "switchTab() called with: tabIndex = {}", tabIndex);
        // Only records the index; no fragment is told, so the switch takes effect on the next
        // createChatFragment.
        selectedTabIndex = tabIndex;
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(logTag, "scrollToFeed() called with: feedId = {}", feedId);
        // Calls made before a fragment exists, or after cleanup, are logged and dropped, not
        // queued, so a feed id passed too early is lost.
        if (binderFragment == null) {
            Log.i(logTag, "scrollToFeed(), BinderFragment is null");
            return;
        }
        binderFragment.scrollToFeed(feedId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(logTag, "openTodo() called with: todoId = {}", todoId);
        // Same guard as scrollToFeed: with no fragment the to-do id is ignored.
        if (binderFragment == null) {
            Log.i(logTag, "openTodo(), BinderFragment is null");
            return;
        }
        binderFragment.openTodo(todoId);
    }

    @Override
    public void openPage(String pageId) {
        Log.i(logTag, "openPage() called with: pageId = {}", pageId);
        // Same guard again: with no fragment the page id is ignored.
        if (binderFragment == null) {
            Log.i(logTag, "openPage(), BinderFragment is null");
            return;
        }
        binderFragment.openPage(pageId);
    }

    @Override
    public void cleanup() {
        // clear all listener and view config
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);
        // Removes the entry added in the constructor, using the same chat id and key, so the
        // manager no longer holds a reference to this controller.
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");
        // Dropping the fragment reference makes later navigation calls no-ops and closeTodoDetail
        // return false until a new fragment is created.
        binderFragment = null;
        extraTabs = null;
    }

    @Override
    public void setChatConfig(ChatConfig config) {
        // Passing null clears the config, which cleanup relies on.
        chatConfig = config;
    }

    /**
     * The host's Back: closes the open to-do detail, else the chat's open emoji or add-file panel. Returns false
     * when nothing was open or no fragment is held, so a caller can fall back to its own back handling.
     */
    @Override
    public boolean closeTodoDetail() {
        if (binderFragment != null) {
            return binderFragment.onBackPressed();
        }
        return false;
    }

    /**
     * Each setter replaces the previous listener outright; only one listener per event is kept,
     * and null removes it.
     */
    @Override
    public void setCopyFileEventListener(EventListener<Chat> copyFileEventListener) {
        this.copyFileEventListener = copyFileEventListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> moveFileEventListener) {
        this.moveFileEventListener = moveFileEventListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> memberProfileActionListener) {
        this.memberAvatarClickedActionListener = memberProfileActionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> memberAvatarLongClickedActionListener) {
        this.memberAvatarLongClickedActionListener = memberAvatarLongClickedActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> shareActionListener) {
        this.shareActionListener = shareActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        this.addFilesActionListener = addFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> chatDeleteEventListener) {
        this.chatDeletedEventListener = chatDeleteEventListener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> userStorageExceededEventListener) {
        this.userStorageExceededEventListener = userStorageExceededEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        this.messageHistoryBeyondPermissionEventListener = messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> missedCallClickedActionListener) {
        this.missedCallClickedActionListener = missedCallClickedActionListener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageFilter) {
        chatMessageTextFilter = chatMessageFilter;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener) {
        uploadFilesDataEventListener = eventListener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> eventListener) {
        membersChangedEventListener = eventListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener) {
        twoFactorAuthActionListener = actionListener;
    }

    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> actionListener) {
        transactionButtonClickedActionListener = actionListener;
    }

    /**
     * Returns null until setChatConfig is called and again after cleanup.
     */
    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    /**
     * Returns the value set through setOnChatDeletedEventListener; the getter's name differs
     * slightly from the setter's.
     */
    public EventListener<Void> getOnChatDeleteEventListener() {
        return chatDeletedEventListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return userStorageExceededEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    /**
     * Returns the value set through setChatMessageTextFilter.
     */
    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageTextFilter;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    /**
     * Returns the callback set through set2FAActionListener; the field name spells out the same
     * two-factor purpose.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return membersChangedEventListener;
    }

    /**
     * Returns the value set through setOnTransactionButtonClickedActionListener, under a shorter
     * getter name.
     */
    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return transactionButtonClickedActionListener;
    }

    /**
     * Returns the value set through setOnMissedCallClickedActionListener, under a shorter getter
     * name.
     */
    public ActionListener<User> getOnMissedCallClickedListener() {
        return missedCallClickedActionListener;
    }

    /**
     * Returns the same list reference passed to setExtraTabs, or null if none was set or after
     * cleanup.
     */
    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }
}
