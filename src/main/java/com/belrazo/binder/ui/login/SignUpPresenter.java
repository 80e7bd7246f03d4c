package com.belrazo.binder.ui.login;

/**
 * Adds sign-up steps to LoginPresenter. These are fetching password rules, sending and checking an
 * email verification code, and registering with or without that code. Results are delivered
 * through SignUpView.
 */
public interface SignUpPresenter extends LoginPresenter {
    /**
     * Obtains the password rule.
     */
    void getPasswordRule();

    /**
     * Verifies the email is valid or not.
     *
     * @param email
     *            Email
     * @param resend
     *            Whether the view is left unnotified of the result
     */
    void verifyEmail(String email,boolean resend);
    /**
     * Verifies the verify code is valid or not.
     *
     * @param email
     *            Email
     * @param verifyCode
     *            Verify code
     */
    void verifyEmailCode(String email, String verifyCode);
    /**
     * Signs up a new user with email address.
     *
     * @param email
     *            Email
     * @param verifyCode
     *            Verify code
     * @param firstName
     *            First name
     * @param lastName
     *            Last name
     * @param password
     *            Password
     * @param topic
     *            Topic of personal room
     */
    void signUp(String email, String verifyCode, String firstName, String lastName, String password, String topic);
    /**
     * Signs up a new user with email address.
     *
     * @param email
     *            Email
     * @param firstName
     *            First name
     * @param lastName
     *            Last name
     * @param password
     *            Password
     * @param topic
     *            Topic of personal room
     */
    void signUp(String email, String firstName, String lastName, String password, String topic);
}
