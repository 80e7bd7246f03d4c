package com.belrazo.sdk.common;

/**
 * Hears an event the SDK reports to the host app.
 */
public interface EventListener<T> {
    void onEvent(T data);
}
