package com.belrazo.binder.ui.base;

/**
 * Drives a view: initialize(data), then onViewCreate(view) ... onViewDestroy(), then cleanup().
 */
public interface MvpPresenter<V, D> {

    void initialize(D data);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
