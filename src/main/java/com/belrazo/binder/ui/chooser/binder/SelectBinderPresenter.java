package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the binders the chooser offers and creates new ones.
 */
public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void loadBinders();

    void createBinder(String name);
}
