/*
 * Keeps the view only between onViewCreate and onViewDestroy or cleanup. While no view is held,
 * the progress and error helpers drop their calls, so results that arrive after the view is gone
 * are discarded.
 */
package com.belrazo.binder.ui.base;

/**
 * Holds the view while it is there and forwards progress and errors to it.
 */
public abstract class MvpPresenterBase<V extends MvpView, D> implements MvpPresenter<V, D> {

    protected V mView;

    @Override
    public void initialize(D data) {
    }

    @Override
    public void onViewCreate(V view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
        mView = null;
    }

    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String message) {
        if (mView != null) {
            mView.showError(message);
        }
    }
}
