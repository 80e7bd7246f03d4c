package com.belrazo.sdk.common;

import android.view.View;

/**
 * Lets the host app take over an action the user starts on an SDK screen.
 */
public interface ActionListener<T> {
    void onAction(View view, T data);
}
