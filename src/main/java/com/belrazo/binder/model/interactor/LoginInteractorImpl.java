package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

/**
 * Signs a user in through the core engine.
 */
public class LoginInteractorImpl implements LoginInteractor {

    @Override
    public void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithAccessToken(accessToken), callback);
    }

    @Override
    public void loginWithOrgId(String clientKey, String clientSecret, String orgId, String uniqueId,
                               Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithOrgId(clientKey, clientSecret, orgId, uniqueId), callback);
    }

    static void answer(int result, Interactor.Callback<Void> callback) {
        if (callback == null) {
            return;
        }
        if (result == MxBinderSdk.OK) {
            callback.onCompleted(null);
        } else {
            callback.onError(result, "request failed with code " + result);
        }
    }
}
