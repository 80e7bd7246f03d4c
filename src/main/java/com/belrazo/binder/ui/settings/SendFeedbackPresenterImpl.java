/*
 * Sends the subject and message through the profile interactor's singleton and shows progress
 * while the request runs.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Sends the support request and tells the view how it went.
 */
public class SendFeedbackPresenterImpl extends MvpPresenterBase<SendFeedbackView, Void> implements SendFeedbackPresenter {

    @Override
    public void sendFeedback(String subject, String message) {
        // Progress starts before the request. Both callbacks hide it first, so it ends on success
        // and failure alike, even when no view is attached.
        showProgress();
        MyProfileInteractorImpl.getInstance().sendFeedback(subject, message, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
                if (mView != null) {
                    mView.onSendFeedbackSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                if (mView != null) {
                    // The failure passes the interactor's code and message to the view unchanged.
                    mView.onSendFeedbackFailed(errorCode, message);
                }
            }
        });
    }
}
