package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The feeds of one binder: reading them live, and the messages and items the signed-in user posts there.
 */
public interface BinderFeedsInteractor extends Interactor {

    /** Hears the binder's feeds that were created, updated or deleted on the server. */
    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);
    }

    /** Scopes the interactor to the binder (its object id) and starts telling the callback (may be null). */
    void init(BinderObject binder, OnBinderFeedCallback callback);

    void cleanup();

    /** Hands back every feed of the binder, oldest first; later changes reach the OnBinderFeedCallback. */
    void subscribeAllFeeds(Callback<Collection<BinderFeed>> callback);

    /** Hands back the invite requests (type 1100) still waiting for approval. */
    void subscribePendingInvites(Callback<Collection<BinderFeed>> callback);

    /** Approves (20) or rejects (30) a request feed. */
    void setFeedStatus(BinderFeed feed, int status, Callback<Void> callback);

    /** Posts a message: its text, the markdown it was written in (null when the same) and the mentioned user ids. */
    void sendTextMessage(String text, String rawMarkdown, List<String> mentionedUserIds, Callback<Void> callback);

    /** Posts a message copied from another binder. */
    void forwardTextMessage(String text, String rawMarkdown, Callback<Void> callback);

    /** Changes the text of the user's own message; an empty rawMarkdown clears the markdown it had. */
    void updateTextMessage(BinderFeed feed, String text, String rawMarkdown, List<String> mentionedUserIds,
                           Callback<Void> callback);

    /** Copies the file of a feed into another binder (into the folder, null for its top level). */
    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Callback<Void> callback);

    void createTodo(String title, String description, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    /** A voice message being recorded into the file at the path: made on this device, not sent yet. */
    BinderFeed createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String description, Callback<Void> callback);

    /** Deletes a feed (a message is recalled: it stays as a type 104 line); with deleteResource its file goes too. */
    void deleteFeed(BinderFeed feed, boolean deleteResource, Callback<Void> callback);

    /** Uploads the local file into the binder as a file (its original kept as a resource) and posts its feed. */
    void uploadFile(String path, Callback<Void> callback);

    /** Drops a feed that is still being sent from this device. */
    void cancelUploadingFeed(BinderFeed feed, Callback<Void> callback);

    /** The link of a bot feed's web app ("account_link"), with a new token the web app opens with. */
    void createWebAppToken(BinderFeed feed, Callback<String> callback);

    /** Deletes a comment and the feeds that show it. */
    void deleteComment(BinderComment comment, Callback<Void> callback);
}
