/*
 * Reads and writes one binder's feeds in the core store and turns store changes into
 * OnBinderFeedCallback calls. init fixes the binder id and starts a children listener on it. Most
 * write methods first resolve the signed-in user's member through myself or writer, which report a
 * missing binder, non-membership or viewer rights to the caller's callback. They then create or
 * update store objects and post a feed through the shared post helper. A file being uploaded or a
 * voice message being recorded lives first as a local feed object under the signed-in user, until
 * it is sent or cancelled.
 */
package com.belrazo.binder.model.interactor;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The feeds of one binder in the core store: objects of type "feed" under the binder. A message is a feed of type
 * 102 whose "comment" names an object of type "comment" with its text.
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {

    /**
     * Values of a feed's "type" that this class writes or filters on; the file feed type comes
     * from BinderFileFolderInteractorImpl.
     */
    static final int FEED_MESSAGE = 102;
    static final int FEED_MESSAGE_DELETED = 104;
    static final int FEED_TODO_CREATED = 600;
    static final int FEED_INVITE_REQUEST = 1100;
    /** A feed made on this device and not sent yet, kept under the signed-in user. */
    private static final String TYPE_LOCAL_FEED = "local_feed";
    /** A token the server gave a bot's web app, kept under the signed-in user. */
    private static final String TYPE_WEB_APP_TOKEN = "web_app_token";

    /**
     * Set by init from the binder handle's object id; null until init gets a binder.
     */
    private String binderId;
    /**
     * Hears feed changes from the listener and local feeds made or dropped here; cleanup sets it
     * to null, which silences all of them.
     */
    private OnBinderFeedCallback feedCallback;
    /**
     * Called for changes to the binder's children of any type; only feeds and deleted signature
     * files reach the callback.
     */
    private final ChildrenListener listener = new ChildrenListener() {
        @Override
        void onChildrenChanged(String type, int change, List<String> ids) {
            if (feedCallback != null && change == DELETED && SignatureFile.TYPE.equals(type)) {
                // The feeds of a deleted signature file go with it.
                List<BinderFeed> gone = new ArrayList<>();
                for (String id : ids) {
                    // The feeds of a deleted signature file are looked up by that file's id under
                    // their "signature_file" key and reported as deleted.
                    for (String feed : sdk().findObjects(BinderFeed.TYPE_FEED, "signature_file", id)) {
                        gone.add(EntityBase.wrap(binderId, feed, BinderFeed.class));
                    }
                }
                feedCallback.onBinderFeedsDeleted(gone);
            }
            // A deleted signature file also ends here, since its type is not a feed.
            if (feedCallback == null || !BinderFeed.TYPE_FEED.equals(type)) {
                return;
            }
            // Feeds of deleted signature files are filtered out of every batch, the deleted batch
            // included.
            List<BinderFeed> feeds = feeds(ids);
            if (change == CREATED) {
                feedCallback.onBinderFeedsCreated(feeds);
            } else if (change == UPDATED) {
                feedCallback.onBinderFeedsUpdated(feeds);
            } else {
                feedCallback.onBinderFeedsDeleted(feeds);
            }
        }
    };

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        // The binder handle's object id, not its id, is what names the binder in the store.
        binderId = binder == null ? null : binder.getObjectId();
        feedCallback = callback;
        if (binderId != null) {
            listener.start(binderId);
        }
    }

    @Override
    public void cleanup() {
        // binderId is kept, so later calls still act on the same binder; only the change reports
        // stop.
        listener.stop();
        feedCallback = null;
    }

    @Override
    public void subscribeAllFeeds(Callback<Collection<BinderFeed>> callback) {
        if (checkBinder(callback)) {
            // All feeds present at call time, less those of deleted signature files, in the order
            // listChildren gives.
            Callbacks.done(callback, feeds(sdk().listChildren(binderId, BinderFeed.TYPE_FEED)));
        }
    }

    @Override
    public void subscribePendingInvites(Callback<Collection<BinderFeed>> callback) {
        if (!checkBinder(callback)) {
            return;
        }
        List<BinderFeed> pending = new ArrayList<>();
        for (BinderFeed feed : feeds(sdk().listChildren(binderId, BinderFeed.TYPE_FEED))) {
            // Status 10 is the only one counted as waiting; setFeedStatus moves a request on to 20
            // or 30.
            if (feed.getType() == FEED_INVITE_REQUEST && feed.getStatus() == 10) {
                pending.add(feed);
            }
        }
        Callbacks.done(callback, pending);
    }

    @Override
    public void setFeedStatus(BinderFeed feed, int status, Callback<Void> callback) {
        BinderMember me = myself(callback);
        if (me == null) {
            return;
        }
        // Only the owner or a delegate may decide a request; editors and viewers get unauthorized.
        if (!me.isOwner() && !me.isDelegate()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "only the owner or a delegate decides requests");
            return;
        }
        Map<String, Object> change = new HashMap<>();
        change.put("status", status);
        // The deciding member is recorded as the feed's "delegate", even when it is the owner.
        change.put("delegate", me.getId());
        update(feed, change, callback);
    }

    @Override
    public void sendTextMessage(String text, String rawMarkdown, List<String> mentionedUserIds, Callback<Void> callback) {
        BinderMember me = writer(callback);
        if (me == null) {
            return;
        }
        // Null, empty or whitespace-only text is refused before any object is made.
        if (text == null || text.trim().isEmpty()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "an empty message");
            return;
        }
        Map<String, Object> comment = new HashMap<>();
        comment.put("text", text);
        comment.put("rich_text", rawMarkdown);
        // The mentions are copied, so later changes to the caller's list do not reach the stored
        // comment; null stays null.
        comment.put("mentions", mentionedUserIds == null ? null : new ArrayList<>(mentionedUserIds));
        comment.put("commenter", me.getId());
        Map<String, Object> feed = new HashMap<>();
        // The comment object is made first because the feed stores its id under "comment".
        feed.put("comment", sdk().createObject(BinderComment.TYPE, binderId, comment));
        // Only a stored Boolean.TRUE in the member's "send_notification_off" silences the post; a
        // missing value leaves notifications on.
        feed.put("suppress_notification", Boolean.TRUE.equals(sdk().getProperty(me.getId(), "send_notification_off")));
        post(binderId, me, FEED_MESSAGE, feed);
        Callbacks.done(callback, null);
    }

    @Override
    public void forwardTextMessage(String text, String rawMarkdown, Callback<Void> callback) {
        // Same as a new message with no mentions; nothing on the feed marks it as forwarded.
        sendTextMessage(text, rawMarkdown, null, callback);
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String rawMarkdown, List<String> mentionedUserIds,
                                  Callback<Void> callback) {
        // A null feed is passed on as a null comment, and Comments.update decides what to do with
        // it.
        Comments.update(feed == null ? null : feed.getBinderComment(), text, rawMarkdown, mentionedUserIds, callback);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Callback<Void> callback) {
        BinderFile file = feed == null ? null : feed.getFile();
        // A feed with no file of its own may still name one through its resource.
        if (file == null && feed != null && feed.getResource() != null) {
            file = feed.getResource().getFile();
        }
        if (file == null || file.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "the feed has no file");
            return;
        }
        // Completion is reported here only when copyFile returns non-null; on null this method
        // reports nothing more itself.
        if (BinderFileFolderInteractorImpl.copyFile(file, file.getPages(), target, folder, false, false,
                callback) != null) {
            Callbacks.done(callback, null);
        }
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Callback<Void> callback) {
        // Goes through update, which needs membership but not write rights, so a viewer may set
        // favorites.
        update(feed, Collections.<String, Object>singletonMap("is_favorite", favorite), callback);
    }

    @Override
    public void createTodo(String title, String description, List<String> mentionedUserIds,
                           Callback<BinderTodo> callback) {
        BinderMember me = writer(callback);
        if (me == null) {
            return;
        }
        // A title made only of spaces is refused.
        if (title == null || title.trim().isEmpty()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "a to-do needs a title");
            return;
        }
        Map<String, Object> todo = new HashMap<>();
        todo.put("name", title);
        todo.put("description", description);
        todo.put("mentions", mentionedUserIds == null ? null : new ArrayList<>(mentionedUserIds));
        todo.put("creator", me.getId());
        String todoId = sdk().createObject(BinderTodo.TYPE, binderId, todo);
        post(binderId, me, FEED_TODO_CREATED, Collections.<String, Object>singletonMap("todo", todoId));
        Callbacks.done(callback, EntityBase.wrap(binderId, todoId, BinderTodo.class));
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String path) {
        // No membership or rights check is made here, so a non-member gets a local feed with a
        // null actor.
        BinderMember me = getBinder().getMyselfInBinder();
        Map<String, Object> local = new HashMap<>();
        local.put("type", FEED_MESSAGE);
        local.put("actor", me == null ? null : me.getId());
        local.put("media_path", path);
        local.put("created_time", System.currentTimeMillis());
        // The local feed is stored under the signed-in user, not the binder, yet the handle
        // carries the binder id; sendVoiceMessage and cancelUploadingFeed recognise it by its
        // store type.
        return EntityBase.wrap(binderId, sdk().createObject(TYPE_LOCAL_FEED, sdk().getCurrentUserId(), local),
                BinderFeed.class);
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String description,
                                 Callback<Void> callback) {
        BinderMember me = writer(callback);
        if (me == null) {
            return;
        }
        Map<String, Object> comment = new HashMap<>();
        // The description is stored as it is and may be null; unlike sendTextMessage, this method
        // refuses no empty text.
        comment.put("text", description);
        comment.put("media_path", filePath);
        comment.put("media_duration", duration);
        comment.put("commenter", me.getId());
        // Only a feed that is still local is deleted, and here without onBinderFeedsDeleted,
        // unlike removeLocalFeed; a server feed passed in is kept.
        if (feed != null && TYPE_LOCAL_FEED.equals(sdk().getType(feed.getId()))) {
            sdk().deleteObject(feed.getId());
        }
        post(binderId, me, FEED_MESSAGE, Collections.<String, Object>singletonMap("comment",
                sdk().createObject(BinderComment.TYPE, binderId, comment)));
        Callbacks.done(callback, null);
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteResource, Callback<Void> callback) {
        BinderMember me = myself(callback);
        if (me == null) {
            return;
        }
        // Local feeds are refused here; cancelUploadingFeed removes those.
        if (feed == null || !feed.isServerFeed()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such feed");
            return;
        }
        // A sender may delete their own feeds, and the owner or a delegate may delete anyone's.
        if (!feed.isSentFromMyself() && !me.isOwner() && !me.isDelegate()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not the sender");
            return;
        }
        // Only the file under the feed's own "file" key is deleted; a file named only through its
        // resource stays.
        if (deleteResource && feed.getFile() != null) {
            sdk().deleteObject(feed.getFile().getId());
        }
        if (feed.getType() == FEED_MESSAGE) {
            // A message keeps its feed: the comment object is deleted and the feed becomes a type
            // 104 line with no comment, whose actor is now the member who deleted it.
            sdk().deleteObject((String) sdk().getProperty(feed.getId(), "comment"));
            Map<String, Object> recalled = new HashMap<>();
            recalled.put("type", FEED_MESSAGE_DELETED);
            recalled.put("comment", null);
            recalled.put("actor", me.getId());
            sdk().updateObject(feed.getId(), recalled);
        } else {
            sdk().deleteObject(feed.getId());
        }
        Callbacks.done(callback, null);
    }

    /**
     * Shows a local pending file feed at once (progress 0, cancel with cancelUploadingFeed); the upload then runs on
     * the main looper, unless the feed was cancelled first, and the file feed made on the server replaces it.
     */
    @Override
    public void uploadFile(String path, final Callback<Void> callback) {
        final BinderMember me = writer(callback);
        if (me == null) {
            return;
        }
        final File local = new File(path);
        final byte[] content;
        try {
            // The whole file is read into memory before anything is shown, so an unreadable path
            // fails with bad request and leaves no pending feed.
            content = FileUtils.readFileToByteArray(local);
        } catch (IOException e) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "cannot read " + path);
            return;
        }
        Map<String, Object> pending = new HashMap<>();
        pending.put("type", BinderFileFolderInteractorImpl.FEED_FILE_CREATED);
        pending.put("actor", me.getId());
        pending.put("file_name", local.getName());
        pending.put("progress", 0L);
        pending.put("created_time", System.currentTimeMillis());
        // The pending feed is stored under the signed-in user like every local feed, so the task
        // below can tell from its store type whether it was cancelled.
        final BinderFeed pendingFeed = EntityBase.wrap(binderId,
                sdk().createObject(TYPE_LOCAL_FEED, sdk().getCurrentUserId(), pending), BinderFeed.class);
        // A local page of the picked file gives the pending feed the page row, with its progress and cancel.
        String page = sdk().createObject(BinderPage.TYPE, pendingFeed.getId(),
                Collections.<String, Object>singletonMap("name", local.getName()));
        // The page's id is stored as the feed's one-item "pages" list.
        sdk().updateObject(pendingFeed.getId(), Collections.<String, Object>singletonMap("pages",
                Collections.singletonList(page)));
        if (feedCallback != null) {
            feedCallback.onBinderFeedsCreated(Collections.singletonList(pendingFeed));
        }
        // The upload is posted instead of run at once, so the pending row is shown first and a
        // cancel that runs before the posted task still stops the upload.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // cancelUploadingFeed deletes the local feed, so its type no longer matches; then
                // nothing is uploaded and this callback hears nothing.
                if (!TYPE_LOCAL_FEED.equals(sdk().getType(pendingFeed.getId()))) {
                    return;
                }
                // The pending row is reported deleted before the server feed is posted, so the two
                // never show together from this method.
                removeLocalFeed(pendingFeed);
                Map<String, Object> resource = new HashMap<>();
                resource.put("content", content);
                resource.put("name", local.getName());
                // The resource comes first because the file needs its id as "original_resource";
                // the resource's "file" is set afterwards to complete the link in both directions.
                String resourceId = sdk().createObject(BinderResource.TYPE, binderId, resource);
                Map<String, Object> file = new HashMap<>();
                file.put("name", local.getName());
                file.put("original_resource", resourceId);
                String fileId = sdk().createObject(BinderFile.TYPE, binderId, file);
                sdk().updateObject(resourceId, Collections.singletonMap("file", fileId));
                Map<String, Object> feed = new HashMap<>();
                feed.put("file", fileId);
                feed.put("files", Collections.singletonList(fileId));
                feed.put("resource", resourceId);
                // The member found when uploadFile was called is the actor; membership is not
                // checked again when the task runs.
                post(binderId, me, BinderFileFolderInteractorImpl.FEED_FILE_CREATED, feed);
                Callbacks.done(callback, null);
            }
        });
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Callback<Void> callback) {
        // Only a feed that still has the local type can be cancelled; a finished upload or a
        // server feed fails with not found.
        if (feed == null || !TYPE_LOCAL_FEED.equals(sdk().getType(feed.getId()))) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "nothing is being sent");
            return;
        }
        removeLocalFeed(feed);
        Callbacks.done(callback, null);
    }

    /** Deletes a local feed and takes it out of the chat. */
    private void removeLocalFeed(BinderFeed feed) {
        sdk().deleteObject(feed.getId());
        if (feedCallback != null) {
            feedCallback.onBinderFeedsDeleted(Collections.singletonList(feed));
        }
    }

    @Override
    public void createWebAppToken(BinderFeed feed, Callback<String> callback) {
        if (myself(callback) == null) {
            return;
        }
        Object link = feed == null ? null : sdk().getProperty(feed.getId(), "account_link");
        if (link == null) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "the bot has no link");
            return;
        }
        // Each call makes a new random token and stores it with the feed id as an object under the
        // signed-in user.
        String token = UUID.randomUUID().toString();
        Map<String, Object> grant = new HashMap<>();
        grant.put("feed_id", feed.getId());
        grant.put("token", token);
        sdk().createObject(TYPE_WEB_APP_TOKEN, sdk().getCurrentUserId(), grant);
        // The token joins the link's query: a link without "?" gets "?token=", and one that
        // already has a query gets "&token=".
        Callbacks.done(callback, link + (link.toString().contains("?") ? "&" : "?") + "token=" + token);
    }

    @Override
    public void deleteComment(BinderComment comment, Callback<Void> callback) {
        Comments.delete(comment, callback);
    }

    /** Creates a feed of the type by the member in the binder, with the next sequence and the time now. */
    static void post(String binderId, BinderMember actor, int type, Map<String, Object> properties) {
        // One timestamp serves as both the feed's "created_time" and the binder's
        // "last_feed_timestamp", the key UserBinder.getTimestamp sorts the timeline by.
        long now = System.currentTimeMillis();
        // The properties are copied into a new map because callers pass immutable singleton maps
        // that would reject the puts below; the fixed keys override any the caller set.
        Map<String, Object> feed = new HashMap<>(properties);
        feed.put("type", type);
        feed.put("actor", actor.getId());
        feed.put("created_time", now);
        // The sequence is one more than the number of feeds now under the binder: with 5 feeds,
        // the new one gets 6.
        feed.put("sequence", (long) sdk().listChildren(binderId, BinderFeed.TYPE_FEED).size() + 1);
        sdk().createObject(BinderFeed.TYPE_FEED, binderId, feed);
        sdk().updateObject(binderId, Collections.singletonMap("last_feed_timestamp", now));
    }

    private void update(BinderFeed feed, Map<String, Object> change, Callback<Void> callback) {
        if (myself(callback) == null) {
            return;
        }
        // A false from updateObject is also reported as not found.
        if (feed == null || !sdk().updateObject(feed.getId(), change)) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such feed");
            return;
        }
        Callbacks.done(callback, null);
    }

    /** The feeds of these ids, less those of a deleted signature file. */
    private List<BinderFeed> feeds(List<String> ids) {
        List<BinderFeed> feeds = new ArrayList<>();
        for (String id : ids) {
            BinderFeed feed = EntityBase.wrap(binderId, id, BinderFeed.class);
            // Feeds without a signature file pass; those whose signature file was deleted are
            // dropped.
            if (feed.getSignatureFile() == null || !feed.getSignatureFile().isDeleted()) {
                feeds.add(feed);
            }
        }
        return feeds;
    }

    private BinderObject getBinder() {
        // A new handle on each call, with only the object id set.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        return binder;
    }

    private boolean checkBinder(Callback<?> callback) {
        // When the store holds no binder under binderId, the callback hears not found and the
        // result is whatever Callbacks.fail returns, which callers use to decide whether to go on.
        return MxBinderSdk.TYPE_BINDER.equals(sdk().getType(binderId))
                || Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
    }

    /** The signed-in user's member of the binder, or null (the callback has heard why). */
    private BinderMember myself(Callback<?> callback) {
        if (!checkBinder(callback)) {
            return null;
        }
        BinderMember me = getBinder().getMyselfInBinder();
        if (me == null) {
            // The failure is reported here, and the null that is returned tells the caller to stop
            // without reporting again.
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not a member of " + binderId);
        }
        return me;
    }

    /** The signed-in user's member when it may post (an owner or editor), or null. */
    private BinderMember writer(Callback<?> callback) {
        BinderMember me = myself(callback);
        // Owners and editors pass; when myself has already failed, null comes back without a
        // second report.
        if (me != null && me.isViewer()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "a viewer cannot post");
            return null;
        }
        return me;
    }

    private static MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }
}
