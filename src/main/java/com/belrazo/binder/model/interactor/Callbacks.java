package com.belrazo.binder.model.interactor;

/**
 * Answers an interactor's callback, which may be null.
 */
final class Callbacks {

    private Callbacks() {
    }

    static <T> void done(Interactor.Callback<T> callback, T response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /** Answers with the error and returns false, for a caller that stops there. */
    static boolean fail(Interactor.Callback<?> callback, int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
        return false;
    }
}
