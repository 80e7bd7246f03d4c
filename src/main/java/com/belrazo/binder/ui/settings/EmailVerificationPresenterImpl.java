/*
 * Backs the email verification screen with the shared profile interactor. It shows the current
 * user's address when the view is created, and both resend and change report back through
 * asynchronous callbacks. Each callback checks mView before touching it, so a result that arrives
 * with no view attached is dropped. A change asked for during a meet never reaches the interactor.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;

/**
 * Shows the address the confirmation went to, sends it again and changes the address (not during a meet; a
 * signed-out user is sent to login).
 */
public class EmailVerificationPresenterImpl extends MvpPresenterBase<EmailVerificationView, Void>
        implements EmailVerificationPresenter {

    private final MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();

    @Override
    public void onViewCreate(EmailVerificationView view) {
        super.onViewCreate(view);
        // With no current user, the address field is left as the view has it.
        UserObject user = interactor.getCurrentUser();
        if (user != null) {
            view.setEmail(user.getEmail());
        }
    }

    @Override
    public void resendConfirmation(final boolean notifyView) {
        interactor.resendVerificationEmail(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // With notifyView false, both outcomes are silent, though the request is still
                // sent.
                if (notifyView && mView != null) {
                    mView.onResendEmailSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (notifyView && mView != null) {
                    mView.onResendEmailFailed();
                }
            }
        });
    }

    @Override
    public void changeEmail(final String email) {
        // Checked before any request, so during a meet the new address is never sent.
        if (LiveMeetManager.isMeetInProgress()) {
            if (mView != null) {
                mView.showMeetInProgressAlert();
            }
            return;
        }
        interactor.updateUserEmail(email, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (mView != null) {
                    // The view shows the address that was submitted, not one read back from the
                    // user object.
                    mView.setEmail(email);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView == null) {
                    return;
                }
                // An unauthorized failure opens login instead of showing the server's message.
                if (errorCode == MxBinderSdk.ERROR_UNAUTHORIZED) {
                    mView.showLoginView();
                } else {
                    mView.showError(message);
                }
            }
        });
    }
}
