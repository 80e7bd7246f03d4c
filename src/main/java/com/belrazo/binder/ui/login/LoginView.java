package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.MvpView;

/**
 * View of a sign-in screen: it goes to main after a sign-in and shows the error code of a refused one.
 */
public interface LoginView extends MvpView {

    void navigateToMain();

    void showLoginError(int errorCode);
}
