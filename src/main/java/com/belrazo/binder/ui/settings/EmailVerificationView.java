/*
 * Callbacks the email verification presenter drives: the address shown, resend outcomes, the meet
 * alert, login and closing.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Screen contract of email verification.
 */
public interface EmailVerificationView extends MvpView {

    void showLoginView();

    void showMeetInProgressAlert();

    void onResendEmailSuccess();

    void onResendEmailFailed();

    void onClose();

    void setEmail(String email);
}
