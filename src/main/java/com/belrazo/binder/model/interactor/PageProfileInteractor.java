package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * One page of a binder: its annotations and comments.
 */
public interface PageProfileInteractor extends Interactor {

    /** Scopes the interactor to the page; the listener is the page screen's (the chat passes none). */
    void init(BinderPage page, Object listener);

    void cleanup();

    /** Hands back the annotations drawn on the page. */
    void subscribeElements(Callback<List<BinderPageElement>> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);
}
