package com.belrazo.binder.ui.base;

/**
 * The view side of a screen that a presenter drives.
 */
public interface MvpView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
