package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of email verification: resend the confirmation, change the address.
 */
public interface EmailVerificationPresenter extends MvpPresenter<EmailVerificationView, Void> {

    /** Sends the confirmation again; the view hears the outcome when notifyView is true. */
    void resendConfirmation(boolean notifyView);

    void changeEmail(String email);
}
