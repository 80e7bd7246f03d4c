package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits and deletes comments (messages and the comments on pages, flows and to-dos) in the core store; the feeds
 * that show a comment (their "comment" is its id) change with it.
 */
final class Comments {

    private Comments() {
    }

    /**
     * Changes the text of the user's own comment; an empty or null rawMarkdown leaves none. The same text and
     * markdown change nothing.
     */
    static void update(BinderComment comment, String text, String rawMarkdown, List<String> mentionedUserIds,
                       Interactor.Callback<Void> callback) {
        if (comment == null || comment.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such comment");
            return;
        }
        BinderMember commenter = comment.getCommenter();
        if (commenter == null || !commenter.isMyself()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "only the sender edits a comment");
            return;
        }
        String raw = rawMarkdown == null ? "" : rawMarkdown;
        if (text.equals(comment.getText()) && raw.equals(comment.getRichText())) {
            Callbacks.done(callback, null);
            return;
        }
        long now = System.currentTimeMillis();
        Map<String, Object> change = new HashMap<>();
        change.put("text", text);
        change.put("rich_text", raw.isEmpty() ? null : raw);
        change.put("mentions", mentionedUserIds == null ? null : new ArrayList<>(mentionedUserIds));
        change.put("is_modified", true);
        change.put("updated_time", now);
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        sdk.updateObject(comment.getId(), change);
        for (String feedId : sdk.findObjects(BinderFeed.TYPE_FEED, "comment", comment.getId())) {
            sdk.updateObject(feedId, Collections.singletonMap("updated_time", now));
        }
        Callbacks.done(callback, null);
    }

    /** Deletes a comment and the feeds that show it: the sender's own, or any for the owner or a delegate. */
    static void delete(BinderComment comment, Interactor.Callback<Void> callback) {
        if (comment == null || comment.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such comment");
            return;
        }
        BinderObject binder = new BinderObject();
        binder.setObjectId(comment.getObjectId());
        BinderMember me = binder.getMyselfInBinder();
        BinderMember commenter = comment.getCommenter();
        if (me == null || (commenter == null || !commenter.isMyself()) && !me.isOwner() && !me.isDelegate()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not the sender");
            return;
        }
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String feedId : sdk.findObjects(BinderFeed.TYPE_FEED, "comment", comment.getId())) {
            sdk.deleteObject(feedId);
        }
        sdk.deleteObject(comment.getId());
        Callbacks.done(callback, null);
    }
}
