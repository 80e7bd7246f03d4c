package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The screen of who has read a feed.
 */
public interface ReadReceiptsView extends MvpView {

    void setReadStatus(List<BinderInteractor.ReadStatus> statuses);

    /** A member opened the binder: that member has read the feed now. */
    void onUserEnterBinder(BinderInteractor.ReadStatus status);
}
