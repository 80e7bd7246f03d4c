package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Screen contract of the support form: the outcome of sending.
 */
public interface SendFeedbackView extends MvpView {

    void onSendFeedbackSuccess();

    void onSendFeedbackFailed(int errorCode, String errorString);
}
