package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Builds one chat's screen and lets the host app configure it and take over its actions.
 */
public interface ChatController {

    /**
     * Rewrites the text of a message before it is sent.
     */
    interface ChatMessageTextFilter {
        String filter(String text);
    }

    /**
     * An extra tab the host app adds to the chat screen.
     */
    class ChatTab {
    }

    Fragment createChatFragment();

    /**
     * Takes a list of ChatTab, a class that has no members of its own here.
     */
    void setExtraTabs(List<ChatTab> extraTabs);

    void switchTab(int tabIndex);

    void scrollToFeed(String feedId);

    void openTodo(String todoId);

    void openPage(String pageId);

    void cleanup();

    void setChatConfig(ChatConfig config);

    boolean closeTodoDetail();

    /**
     * Copy and move use the same listener type, each carrying a Chat.
     */
    void setCopyFileEventListener(EventListener<Chat> copyFileEventListener);

    void setMoveFileEventListener(EventListener<Chat> moveFileEventListener);

    void setMemberAvatarClickedActionListener(ActionListener<User> memberProfileActionListener);

    void setMemberAvatarLongClickedActionListener(ActionListener<User> memberAvatarLongClickedActionListener);

    void setShareActionListener(ActionListener<ShareData> shareActionListener);

    /**
     * The Void type argument means these actions carry no data, as do the chat-deleted and
     * storage-exceeded events below.
     */
    void setAddFilesActionListener(ActionListener<Void> addFilesActionListener);

    void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener);

    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);

    void setOnChatDeletedEventListener(EventListener<Void> chatDeleteEventListener);

    void setOnUserStorageExceededEventListener(EventListener<Void> userStorageExceededEventListener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener);

    void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener);

    /**
     * Like the avatar click and long-click listeners, this action carries a User.
     */
    void setOnMissedCallClickedActionListener(ActionListener<User> missedCallClickedActionListener);

    void setChatMessageTextFilter(ChatMessageTextFilter chatMessageFilter);

    void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener);

    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> eventListener);

    /**
     * The action carries an ApiCallback<Boolean> rather than plain data.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> actionListener);
}
