/*
 * Maps each sign-in and sign-up call onto engine calls and turns the int result into a callback:
 * OK becomes onCompleted(null), and any other code becomes onError with that code. The static
 * answer helpers do that mapping and skip a null callback; MyProfileInteractorImpl reuses them for
 * its own results. register runs its checks in order (required fields, verification code, unused
 * email) before it creates the user object and signs in with the same email and password.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in, and signs a new user up, through the core engine.
 */
public class LoginInteractorImpl implements LoginInteractor {

    @Override
    public void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback) {
        // Each sign-in method passes the engine's result code straight to answer; nothing is kept
        // between calls.
        answer(SdkFactory.getBinderSdk().loginWithAccessToken(accessToken), callback);
    }

    @Override
    public void loginWithOrgId(String clientKey, String clientSecret, String orgId, String uniqueId,
                               Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithOrgId(clientKey, clientSecret, orgId, uniqueId), callback);
    }

    @Override
    public void loginWithEmail(String email, String password, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithEmail(email, password), callback);
    }

    @Override
    public void loginWithFacebookToken(String token, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithFacebookToken(token), callback);
    }

    @Override
    public void loginWithGoogleToken(String token, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithGoogleToken(token), callback);
    }

    @Override
    public void loginWithQQ(String openId, String accessToken, String appId, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithQQ(openId, accessToken, appId), callback);
    }

    @Override
    public void loginWithWeibo(String uid, String accessToken, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().loginWithWeibo(uid, accessToken), callback);
    }

    @Override
    public void getPasswordRule(Interactor.Callback<JsonResponseData> callback) {
        // The rule is fetched even when the callback is null; only the answer is skipped.
        JsonResponseData rule = SdkFactory.getBinderSdk().getPasswordRule();
        if (callback == null) {
            return;
        }
        // A null rule from the engine is reported as not found, not as an empty rule.
        if (rule != null) {
            callback.onCompleted(rule);
        } else {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "the server holds no password rule");
        }
    }

    @Override
    public void verifyEmail(String email, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().sendEmailCode(email), callback);
    }

    @Override
    public void verifyEmailCode(String email, String verifyCode, Interactor.Callback<Void> callback) {
        answer(SdkFactory.getBinderSdk().checkEmailCode(email, verifyCode), callback);
    }

    @Override
    public void register(String email, String verifyCode, String firstName, String lastName, String password,
                         String timeZoneId, Interactor.Callback<Void> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // A null or empty email or password fails as a bad request before the engine is asked
        // anything.
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            answer(MxBinderSdk.ERROR_BAD_REQUEST, "an email and a password are needed", callback);
        } else if (verifyCode != null && sdk.checkEmailCode(email, verifyCode) != MxBinderSdk.OK) {
            answer(MxBinderSdk.ERROR_UNAUTHORIZED, "wrong verification code", callback);
        } else if (!sdk.findObjects(MxBinderSdk.TYPE_USER, "email", email).isEmpty()) {
            answer(MxBinderSdk.ERROR_CONFLICT, "the email " + email + " is already registered", callback);
        } else {
            // The user object carries the fields exactly as the caller passed them.
            Map<String, Object> user = new HashMap<>();
            user.put("email", email);
            user.put("password", password);
            user.put("first_name", firstName);
            user.put("last_name", lastName);
            user.put("timezone", timeZoneId);
            // The value createObject returns is not checked; the callback gets the result of the
            // login that follows, so a user who cannot sign in with this email and password ends
            // in that login's error code.
            sdk.createObject(MxBinderSdk.TYPE_USER, null, user);
            answer(sdk.loginWithEmail(email, password), callback);
        }
    }

    /**
     * The message holds the code itself: a failure code is reported as "request failed with code "
     * followed by its int value.
     */
    static void answer(int result, Interactor.Callback<Void> callback) {
        answer(result, "request failed with code " + result, callback);
    }

    /**
     * A null callback is ignored, so callers may pass none. Only OK reaches onCompleted, always
     * with null.
     */
    static void answer(int result, String errorMessage, Interactor.Callback<Void> callback) {
        if (callback == null) {
            return;
        }
        if (result == MxBinderSdk.OK) {
            callback.onCompleted(null);
        } else {
            callback.onError(result, errorMessage);
        }
    }
}
