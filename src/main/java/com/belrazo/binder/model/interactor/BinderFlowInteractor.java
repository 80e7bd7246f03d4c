package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;

import java.util.List;

/**
 * One flow (a thread of replies) of a binder.
 */
public interface BinderFlowInteractor extends Interactor {

    /**
     * Scopes the interactor to the flow. The other arguments are listeners of the flow's screens (its changes, its
     * comments, its references and its activities); the chat passes none.
     */
    void init(BinderFlow flow, Object flowListener, Object commentListener, Object referenceListener,
              Object activityListener);

    void cleanup();

    void setBookmarked(boolean bookmarked, Callback<Void> callback);

    /** Changes the text of a reply; rawMarkdown is null when it is the text itself. */
    void updateTextMessage(BinderComment comment, String text, String rawMarkdown, List<String> mentionedUserIds,
                           Callback<Void> callback);

    void deleteTextMessage(BinderComment comment, Callback<Void> callback);
}
