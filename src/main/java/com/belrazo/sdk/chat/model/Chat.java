package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * Implementations must also be Parcelable, so a Chat can be written into an Intent or Bundle and
 * rebuilt on the other side. Counts, flags and the last-feed values are per current user where
 * noted, so the same chat can report different numbers to different members. The mutating calls
 * return nothing directly. They report through the ApiCallback once the server answers.
 */
public interface Chat extends Parcelable {

    /**
     * Get the details of the Chat
     */
    ChatDetail getChatDetail();

    /**
     * Get the id of the Chat
     */
    String getId();

    /**
     * Check if the Chat is an individual chat with only the 2 members
     */
    boolean isIndividualChat();

    /**
     * Checks if the chat has been muted by current user.
     */
    boolean isMute();

    /**
     * get the topic/name of the Chat
     */
    String getTopic();

    /**
     * get the time of the chat creation
     */
    long getCreatedTime();

    /**
     * Get the owner of the Chat
     */
    User getOwner();

    /**
     * Mark the whole Chat as read
     */
    void markAsRead(@NonNull ApiCallback<Void> callback);

    /**
     * get the last feed (comment/note) time of Chat
     */
    long getLastFeedTimeStamp();

    /**
     * get the unread feeds (comments/notes) count of current Chat for current user
     */
    int getUnreadFeedCount();

    /**
     * Get the content of the last feed of the Chat
     */
    String getLastFeedContent();

    /**
     * Get the member who posted the last feed of the Chat
     */
    User getLastFeedMember();

    /**
     * Get the category that the Chat belongs to for current user
     */
    Category getCategory();

    /**
     * Get the total todos count of this chat.
     */
    int getTotalTodosCount();

    /**
     * Get open todos count of this chat.
     */
    int getOpenTodosCount();

    /**
     * Get number of todos assigned to current user in this chat.
     */
    int getAssignToMeTodosCount();

    /**
     * Get number of files needed current user signature in this chat.
     */
    long getMyTurnSignFilesCount();

    /**
     * Getnumber of total whole files require signature in current chat.
     */
    long getSignFilesCount();

    /**
     * Checks if the chat has been accepted.
     */
    boolean isAccepted();

    /**
     * Checks if the chat has been favorited by current user
     */
    boolean isFavorite();

    /**
     * Gets a map of account level tags of current chat.
     */
    Map<String, String> getTags();

    /**
     * Mark the current chat as favorite or not.
     *
     * @param isFavorite true: mark as favorite, false: un-mark of it
     * @param callback   when api call finish, callback will be triggered.
     */
    void markAsFavorite(boolean isFavorite, @NonNull ApiCallback<Void> callback);

    /**
     * Mute or unmute the current chat for current user
     *
     * @param mute     true: mute this chat, false: un-mute this chat
     * @param callback when api call finish, callback will be triggered
     */
    void setMute(boolean mute, @NonNull ApiCallback<Void> callback);

    /**
     * Move this chat to the target category
     *
     * @param category the target category this chat will be moved to
     * @param callback when api call finish, callback will be triggered
     */
    void moveToCategory(Category category, ApiCallback<Void> callback);

    /**
     * Fetches the cover page of this chat.
     */
    void fetchCover(@NonNull ApiCallback<String> callback);

    /**
     * All the possible members access type
     */
    enum MemberAccessType {
        /**
         * NONE is the value for a user who holds none of the three roles that follow.
         */
        NONE,
        OWNER,
        EDITOR,
        VIEWER
    }

    /**
     * All possible member status
     */
    enum MemberStatus {
        /**
         * A user is INVITED until the invitation is accepted, and then becomes a MEMBER.
         */
        INVITED,
        MEMBER
    }
}
