package com.belrazo.binder.model.interactor;

/**
 * Base of the interactors: the model-layer calls the screens and the SDK make.
 */
public interface Interactor {

    /** Answers a call, on the caller's thread before the call returns. */
    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
