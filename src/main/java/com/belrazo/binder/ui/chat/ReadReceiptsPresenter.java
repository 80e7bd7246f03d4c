package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Drives the screen of who has read a feed of a binder.
 */
public interface ReadReceiptsPresenter extends MvpPresenter<ReadReceiptsView, BinderObject> {

    void fetchReadReceipts(BinderFeed feed);
}
