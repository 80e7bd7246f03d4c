package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * One to-do of a binder: its comments, its attachments and copies of it.
 */
public interface TodoProfileInteractor extends Interactor {

    /** Scopes the interactor to the to-do; the listener is the to-do screen's (the chat passes none). */
    void init(BinderTodo todo, Object listener);

    void cleanup();

    /** Copies the to-do (its name and description) into another binder. */
    void copyTodo(UserBinder target, Callback<Void> callback);

    /** Attaches the files and pages to the to-do. */
    void createReferences(List<EntityBase> items, Callback<Void> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);
}
