/*
 * Drives the sign-up and login screen by forwarding user actions to a LoginInteractor and turning
 * each callback into calls on a SignUpView. initialize must run to create the interactor, and
 * onViewCreate attaches the view; cleanup drops both. No request is sent while the interactor is
 * null. Callbacks read the view field when they fire, so results that arrive after cleanup do not
 * reach any view. The login actions share one flow: show progress, call the interactor, then hide
 * progress and either navigate to the main screen or show the error code. Sign-up sends the device
 * time zone and, on success, can create a personal room named from a topic template.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRuleVo;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SignUpPresenterImpl implements SignUpPresenter {
    /**
     * The log tag is the class's simple name.
     */
    private final static String TAG = SignUpPresenterImpl.class.getSimpleName();

    /**
     * Null until initialize runs and null again after cleanup; every request checks it first.
     */
    private LoginInteractor interactor;
    /**
     * Set by onViewCreate and cleared by cleanup. Callbacks read this field when they run, not
     * when the request was made.
     */
    private SignUpView view;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#login(java.lang.String,
     * java.lang.String, boolean)
     */
    @Override
    public void login(String email, String password, boolean showLoading) {
        Log.d(TAG, "login()");
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            // On success, progress is hidden before navigating. On failure the view gets only the
            // numeric code, and the message goes only to the log.
            interactor.loginWithEmail(email, password, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#loginWithFacebook(java.lang.
     * String)
     */
    @Override
    public void loginWithFacebook(String token) {
        Log.i(TAG, "loginWithFacebook()");
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            // Follows the same flow as email login, using the token from the provider's sign-in.
            interactor.loginWithFacebookToken(token, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#loginUserWithGoogle(java.lang.
     * String)
     */
    @Override
    public void loginUserWithGoogle(String token) {
        Log.i(TAG, "loginUserWithGoogle() begin");
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithGoogleToken(token, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
        Log.i(TAG, "loginUserWithGoogle() end");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#loginWithQQ(java.lang.
     * String,java.lang.
     * String,java.lang.String)
     */
    @Override
    public void loginWithQQ(String openId, String accessToken, String appId) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            // Passes the three QQ values through unchanged; the result handling matches the other
            // logins.
            interactor.loginWithQQ(openId, accessToken, appId, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#loginWithWeibo(java.lang.
     * String,java.lang.
     * String)
     */
    @Override
    public void loginWithWeibo(String uid, String accessToken) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            // Follows the same flow with the Weibo uid and access token.
            interactor.loginWithWeibo(uid, accessToken, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrazo.binder.ui.login.LoginPresenter#loginWithAccessToken(java.lang.
     * String, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void loginWithAccessToken(final String accessToken,
            final Interactor.Callback<String> callback) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    Log.i(TAG, "onCompleted()");
                    // The caller's callback is told first and receives the same access token that
                    // was sent; the view is updated after it. On error the caller gets both the
                    // code and the message, while the view gets only the code.
                    if (callback != null) {
                        callback.onCompleted(accessToken);
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void signUp(String email, String firstName, String lastName, String password,
            String topic) {
        // Delegates with a null verify code, so registration is requested without one.
        signUp(email,null, firstName, lastName, password, topic);
    }

    /**
     * initialize obtains the interactor through this method, so a subclass in the same package can
     * override it to supply another LoginInteractor.
     */
    LoginInteractor createInteractor() {
        return new LoginInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        // Must run before any request has an effect. Calling it again replaces the previous
        // interactor.
        this.interactor = createInteractor();
    }

    @Override
    public void onViewCreate(LoginView view) {
        // The cast throws ClassCastException for a LoginView that is not a SignUpView, so this
        // presenter works only with sign-up views.
        this.view = (SignUpView) view;
    }

    /**
     * Keeps the view reference; only cleanup clears it.
     */
    @Override
    public void onViewDestroy() {
    }

    @Override
    public void cleanup() {
        // After this, pending callbacks find a null view and update nothing on screen.
        this.view = null;
        if (this.interactor != null) {
            this.interactor = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.login.SignUpPresenter#getPasswordRule()
     */
    @Override
    public void getPasswordRule() {
        // On success, the JSON is turned into rule objects in a fixed order: character, lowercase,
        // uppercase, digit, special. A key absent from the response produces no rule. Errors are
        // ignored, so the view keeps whatever rules it already had.
        if (this.interactor != null) {
            this.interactor.getPasswordRule(new Interactor.Callback<JsonResponseData>() {

                @Override
                public void onCompleted(JsonResponseData value) {
                    if (value != null) {
                        List<PasswordRuleVo> passwordRuleVos = new ArrayList<PasswordRuleVo>();
                        if (value.hasKey("character")) {
                            PasswordRuleVo passwordRuleVo = new PasswordRuleVo("character",
                                    value.intValueWithKey("character"));
                            passwordRuleVos.add(passwordRuleVo);
                        }
                        if (value.hasKey("lowercase")) {
                            PasswordRuleVo passwordRuleVo = new PasswordRuleVo("lowercase",
                                    value.intValueWithKey("lowercase"));
                            passwordRuleVos.add(passwordRuleVo);
                        }
                        if (value.hasKey("uppercase")) {
                            PasswordRuleVo passwordRuleVo = new PasswordRuleVo("uppercase",
                                    value.intValueWithKey("uppercase"));
                            passwordRuleVos.add(passwordRuleVo);
                        }

                        if (value.hasKey("digit")) {
                            PasswordRuleVo passwordRuleVo = new PasswordRuleVo("digit",
                                    value.intValueWithKey("digit"));
                            passwordRuleVos.add(passwordRuleVo);
                        }

                        // The special rule needs both its count and a non-empty set of allowed
                        // characters, because the adapter builds its character class from that
                        // set. For example, "special": 1 with "special_characters": "" adds no
                        // rule.
                        if (value.hasKey("special") && value.hasKey("special_characters")
                                && !StringUtils.isEmpty(value.stringValueWithKey("special_characters"))) {
                            PasswordRuleVo passwordRuleVo = new PasswordRuleVo("special",
                                    value.intValueWithKey("special"),
                                    value.stringValueWithKey("special_characters"));
                            passwordRuleVos.add(passwordRuleVo);
                        }

                        // The list is passed on even when it is empty, as when the response
                        // contains none of the keys.
                        if (view != null) {
                            view.setPasswordRules(passwordRuleVos);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

        }
    }
    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrazo.binder.ui.login.SignUpPresenter#verifyEmail(java.lang.String,
     * boolean)
     */
    @Override
    public void verifyEmail(String email,final boolean resend) {
        // When resend is true, the request still goes out, but neither success nor error reaches
        // the view.
        if (interactor != null) {
            interactor.verifyEmail(email, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void value) {
                    if (view != null&&!resend) {
                        view.verifyEmailSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null&&!resend) {
                        view.verifyEmailError(errorCode);
                    }
                }
            });
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrazo.binder.ui.login.SignUpPresenter#verifyEmailCode(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void verifyEmailCode(String email, String verifyCode) {
        if (interactor != null) {
            // Success and failure each map to their own view method. The error message is dropped
            // and only the code is passed on.
            interactor.verifyEmailCode(email, verifyCode, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void value) {
                    if (view != null) {
                        view.verifyEmailCodeSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.verifyEmailCodeError(errorCode);
                    }
                }
            });
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.belrazo.binder.ui.login.SignUpPresenter#signUp(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void signUp(String email, String verifyCode,String firstName, String lastName,
                       String password, final String topic) {
        Log.d(TAG, "signUp()");

        if (interactor != null) {

            // Progress is shown only inside the interactor check, so without an interactor the
            // screen does not change.
            if (view != null) {
                view.showProgress();
            }

            // The default zone's ID, such as "America/New_York", is sent with the registration. It
            // stays null only if getDefault returned null.
            String timeZone = null;
            TimeZone localTimeZone = TimeZone.getDefault();
            if (localTimeZone != null) {
                timeZone = localTimeZone.getID();
            }
            interactor.register(email, verifyCode,firstName, lastName, password, timeZone, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void value) {
                    // A room is created only when a topic is given and the signed-in user has a
                    // non-empty name. The topic is a format template filled with that name: "%s's
                    // room" with the name "Ana" gives "Ana's room". This runs before the view
                    // check, so the room is requested even when no view is attached.
                    if (!TextUtils.isEmpty(topic)
                            && MyProfileInteractorImpl.getInstance().getCurrentUser() != null
                            && !StringUtils.isEmpty(MyProfileInteractorImpl.getInstance()
                                    .getCurrentUser().getName())) {
                        MyProfileInteractorImpl
                                .getInstance()
                                .createPersonalRoom(
                                        null,
                                        String.format(topic, MyProfileInteractorImpl.getInstance()
                                                .getCurrentUser().getName()));
                    }

                    if (view != null) {
                        view.hideProgress();
                        // Passes true for firstTime, while the login paths call the no-argument
                        // navigateToMain.
                        view.navigateToMain(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        // Unlike login failures, the view gets the error message text rather than
                        // the code.
                        view.showSignUpError(errorMessage);
                    }
                }
            });
        }
    }
}
