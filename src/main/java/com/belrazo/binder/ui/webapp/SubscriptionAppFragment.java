/*
 * Adds action bar back-button controls to WebAppFragment. It sends every posted link to a new
 * subscription article page, without the visibility check the embedded home tab applies.
 */
package com.belrazo.binder.ui.webapp;

import android.support.annotation.NonNull;

import com.belrazo.util.Log;

public class SubscriptionAppFragment extends WebAppFragment {
    private final static String logTag = SubscriptionAppFragment.class.getSimpleName();

    public void hideActionBarBack() {
        Log.d(logTag, "hideActionBarBack: " + this);
        mActionBarView.hideLeftButton();
    }

    public void showActionBarBackWithText(@NonNull String text) {
        Log.d(logTag, "showActionBarBackWithText: " + this);
        mActionBarView.showDefaultBackButton(text);
    }

    @Override
    public void openNewUrl(@NonNull String url, @NonNull String title) {
        // start new activity for this subscription app
        WebAppActivity.startSubscriptionArticlePage(getActivity(), url, title);
    }
}
