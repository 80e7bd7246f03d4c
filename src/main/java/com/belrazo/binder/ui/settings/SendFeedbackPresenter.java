package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the support form.
 */
public interface SendFeedbackPresenter extends MvpPresenter<SendFeedbackView, Void> {

    void sendFeedback(String subject, String message);
}
