/*
 * Presenter that accepts or declines an organization invitation through the shared profile
 * interactor. Accepting needs a verified email; otherwise the view is sent to email verification.
 * Both actions show progress and close the view when the interactor completes. After cleanup, or
 * with an empty org id, the calls do nothing beyond a log entry in the empty-id case.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {

    private static final String TAG = JoinBusinessOrgPresenterImpl.class.getSimpleName();
    private JoinBusinessOrgView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void param) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(JoinBusinessOrgView view) {
        this.view = view;
        if (this.view == null)
            throw new IllegalStateException("mView must not be null");
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    public void joinNow(String orgId) {
        // An empty id is logged and ignored, with no message to the user.
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }
        if (interactor != null) {
            // Reads the verification flag of the current user held by the interactor; an
            // unverified user never reaches acceptOrgInvitation.
            if (interactor.getCurrentUser().isEmailVerified()) {
                if (view != null) {
                    // Progress is shown only for the accept request; the verification redirect
                    // does not show it.
                    view.showProgress();
                }
                interactor.acceptOrgInvitation(orgId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.showError(errorMsg);
                        }
                    }
                });
            } else {
                if (view != null) {
                    view.openEmailVerify();
                }
            }
        }
    }

    @Override
    public void decline(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.declineOrgInvitation(orgId, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                // Unlike joining, a failed decline hides the progress and closes the screen just
                // as success does, without showing the error.
                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }
            });
        }
    }
}
