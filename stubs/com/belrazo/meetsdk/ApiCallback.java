package com.belrazo.meetsdk;

/**
 * Stand-in (not the real meeting media engine): the callback the meeting engine answers an asynchronous call with.
 */
public interface ApiCallback<T> {
    void onCompleted(T response);

    void onFailed(SessionError error);
}
