/*
 * Keeps the flow given by init and works on it through the store. setBookmarked writes the flow's
 * "is_bookmarked" property. Reply edits and deletions are passed to Comments.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collections;
import java.util.List;

/**
 * One flow of a binder in the core store (an object of type "flow"); its replies are comments.
 */
public class BinderFlowInteractorImpl implements BinderFlowInteractor {

    private BinderFlow flow;

    @Override
    public void init(BinderFlow flow, Object flowListener, Object commentListener, Object referenceListener,
                     Object activityListener) {
        // Only the flow is kept; the four listener arguments are not stored.
        this.flow = flow;
    }

    @Override
    public void cleanup() {
        flow = null;
    }

    @Override
    public void setBookmarked(boolean bookmarked, Callback<Void> callback) {
        // A flow that was never set or has been cleaned up fails as not found, and so does an
        // update the store refuses.
        if (flow == null || !SdkFactory.getBinderSdk().updateObject(flow.getId(),
                Collections.singletonMap("is_bookmarked", bookmarked))) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such flow");
            return;
        }
        Callbacks.done(callback, null);
    }

    @Override
    public void updateTextMessage(BinderComment comment, String text, String rawMarkdown,
                                  List<String> mentionedUserIds, Callback<Void> callback) {
        // Takes only the comment, so it does not depend on init having run.
        Comments.update(comment, text, rawMarkdown, mentionedUserIds, callback);
    }

    @Override
    public void deleteTextMessage(BinderComment comment, Callback<Void> callback) {
        Comments.delete(comment, callback);
    }
}
