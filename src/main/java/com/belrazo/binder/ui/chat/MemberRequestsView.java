package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen of a binder's member requests (feeds of type 1100 invite and 1110 remove).
 */
public interface MemberRequestsView extends MvpView {

    /** The requests, pending ones shown. */
    void setListItems(List<BinderFeed> feeds);

    void notifyItemsCreated(List<BinderFeed> feeds);

    /** Requests that changed (approved or declined). */
    void notifyItemsUpdated(List<BinderFeed> feeds);

    void close();
}
