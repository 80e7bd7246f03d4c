package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Signs a user in by email and password, by a Facebook, Google, QQ or Weibo token, or by an access token.
 * Results are delivered through LoginView.
 */
public interface LoginPresenter extends MvpPresenter<LoginView, Void> {

    void login(String email, String password, boolean showLoading);

    void loginWithFacebook(String token);

    void loginUserWithGoogle(String token);

    void loginWithQQ(String openId, String accessToken, String appId);

    void loginWithWeibo(String uid, String accessToken);

    /** The callback hears the result, with the access token on success, before the view does. */
    void loginWithAccessToken(String accessToken, Interactor.Callback<String> callback);
}
