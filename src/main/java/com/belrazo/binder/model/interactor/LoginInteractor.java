package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Signs a user in, and signs a new user up.
 */
public interface LoginInteractor extends Interactor {

    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    void loginWithOrgId(String clientKey, String clientSecret, String orgId, String uniqueId,
                        Interactor.Callback<Void> callback);

    void loginWithEmail(String email, String password, Interactor.Callback<Void> callback);

    void loginWithFacebookToken(String token, Interactor.Callback<Void> callback);

    void loginWithGoogleToken(String token, Interactor.Callback<Void> callback);

    void loginWithQQ(String openId, String accessToken, String appId, Interactor.Callback<Void> callback);

    void loginWithWeibo(String uid, String accessToken, Interactor.Callback<Void> callback);

    /** The server's password rule: int keys "character" ... "special" and the string "special_characters". */
    void getPasswordRule(Interactor.Callback<JsonResponseData> callback);

    /** Has the server mail a verification code to the address. */
    void verifyEmail(String email, Interactor.Callback<Void> callback);

    /** Checks the code against the last one mailed to the address. */
    void verifyEmailCode(String email, String verifyCode, Interactor.Callback<Void> callback);

    /**
     * Creates the account and signs it in. A non-null verify code must be the one mailed to the address; a
     * null time zone id is left out.
     */
    void register(String email, String verifyCode, String firstName, String lastName, String password,
                  String timeZoneId, Interactor.Callback<Void> callback);
}
