package com.belrazo.sdk.common;

/**
 * Answers an asynchronous SDK call: the result, or an SDK error code with its message.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
