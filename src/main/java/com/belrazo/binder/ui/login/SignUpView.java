package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.vo.PasswordRuleVo;

import java.util.List;

/**
 * View for the sign-up screen. Beyond the login callbacks, it receives password rules, email and
 * code verification results, and the sign-up outcome. navigateToMain(true) follows a completed
 * sign-up.
 */
public interface SignUpView extends LoginView {

    /**
     * Shows the sign up error message.
     *
     * @param error
     *            The error message
     */
    void showSignUpError(String error);

    /**
     * Navigates to main UI.
     */
    void navigateToMain(boolean firstTime);

    /**
     * Updates the password rules.
     *
     * @param passwordRules
     *            The list of passwordRuleVo
     */
    void setPasswordRules(List<PasswordRuleVo> passwordRules);

    /**
     * Verify email success.
     */
    void verifyEmailSuccess();

    /**
     * Verify email error.
     *
     * @param errorCode
     *            Error code
     */
    void verifyEmailError(int errorCode);
    /**
     * Verify email code success.
     */
    void verifyEmailCodeSuccess();

    /**
     * Verify email code error.
     *
     * @param errorCode
     *            Error code
     */
    void verifyEmailCodeError(int errorCode);
}
