package com.belrazo.binder.model.interactor;

/**
 * Signs a user in.
 */
public interface LoginInteractor extends Interactor {

    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    void loginWithOrgId(String clientKey, String clientSecret, String orgId, String uniqueId,
                        Interactor.Callback<Void> callback);
}
