/*
 * Keeps the to-do passed to init and works on it until cleanup clears it; the listener is ignored.
 * copyTodo creates a to-do of the same name and description in the target binder through a
 * short-lived BinderFeedsInteractorImpl and forwards that result. createReferences checks write
 * access, then adds a single reference object under the to-do that lists the item ids. Comment
 * calls pass straight to Comments.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One to-do in the core store (an object of type "todo"); its attachments are its children of type "reference".
 */
public class TodoProfileInteractorImpl implements TodoProfileInteractor {

    private BinderTodo todo;

    @Override
    public void init(BinderTodo todo, Object listener) {
        this.todo = todo;
    }

    @Override
    public void cleanup() {
        todo = null;
    }

    @Override
    public void copyTodo(UserBinder target, final Callback<Void> callback) {
        if (todo == null || todo.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such to-do");
            return;
        }
        // The feeds interactor lives only for this call: it is scoped to the target's inner binder
        // (null when there is no target), asked for one to-do, and then cleaned up.
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(target == null ? null : target.getInnerBinder(), null);
        feeds.createTodo(todo.getName(), todo.getDescription(), null, new Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo response) {
                Callbacks.done(callback, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Callbacks.fail(callback, errorCode, message);
            }
        });
        feeds.cleanup();
    }

    @Override
    public void createReferences(List<EntityBase> items, Callback<Void> callback) {
        // The write check runs on a BinderObject given the to-do's object id; when there is no
        // to-do, that object id is null and the not-found branch answers first.
        BinderObject binder = new BinderObject();
        binder.setObjectId(todo == null ? null : todo.getObjectId());
        if (todo == null || todo.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such to-do");
        } else if (!binder.canWrite()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot edit the to-do");
        } else {
            // All items go into one reference under the key "files". For example, a file f1 and a
            // page p1 give {"files": [f1, p1]}.
            List<String> ids = new ArrayList<>();
            for (EntityBase item : items) {
                ids.add(item.getId());
            }
            SdkFactory.getBinderSdk().createObject(BinderReference.TYPE, todo.getId(),
                    Collections.singletonMap("files", ids));
            // Success is reported whatever createObject returns.
            Callbacks.done(callback, null);
        }
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                              Callback<Void> callback) {
        // Comment calls do not use the to-do, so they work without init.
        Comments.update(comment, text, null, mentionedUserIds, callback);
    }

    @Override
    public void deleteComment(BinderComment comment, Callback<Void> callback) {
        Comments.delete(comment, callback);
    }
}
