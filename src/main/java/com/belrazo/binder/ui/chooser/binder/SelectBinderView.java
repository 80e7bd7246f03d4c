package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * The binder chooser as its presenter sees it.
 */
public interface SelectBinderView extends MvpView {

    /** The user's binders, in a collection the view may change. */
    void updateBinders(Collection<UserBinder> items);

    void onNewBinderCreateSuccess(UserBinder binder);

    void onNewBinderCreateFailed(int errCode, String errMsg);
}
