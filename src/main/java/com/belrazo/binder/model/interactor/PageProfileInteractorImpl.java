/*
 * Keeps the page passed to init and answers from it until cleanup clears it; the listener is
 * ignored. subscribeElements lists the page's element children once and hands them back through
 * Callbacks. Comment edits and deletes pass straight to Comments and do not need the page, so they
 * work even before init or after cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One page in the core store (an object of type "page"); its annotations are its children of type "element".
 */
public class PageProfileInteractorImpl implements PageProfileInteractor {

    private BinderPage page;

    @Override
    public void init(BinderPage page, Object listener) {
        this.page = page;
    }

    @Override
    public void cleanup() {
        page = null;
    }

    @Override
    public void subscribeElements(Callback<List<BinderPageElement>> callback) {
        // A page that was never set, was cleared by cleanup or is deleted is reported as not
        // found.
        if (page == null || page.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such page");
            return;
        }
        List<BinderPageElement> elements = new ArrayList<>();
        for (String id : SdkFactory.getBinderSdk().listChildren(page.getId(), BinderPageElement.TYPE)) {
            // Each element is wrapped with the page's object id and the element's own id.
            elements.add(EntityBase.wrap(page.getObjectId(), id, BinderPageElement.class));
        }
        Callbacks.done(callback, elements);
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                              Callback<Void> callback) {
        Comments.update(comment, text, null, mentionedUserIds, callback);
    }

    @Override
    public void deleteComment(BinderComment comment, Callback<Void> callback) {
        Comments.delete(comment, callback);
    }
}
