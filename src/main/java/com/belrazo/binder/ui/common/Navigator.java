package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.timeline.TimelineFragment;
import com.belrazo.binder.ui.util.UIDevice;

import com.belrazo.util.Log;

/**
 * Maps the screen codes the code uses to their activities.
 */
public class Navigator {

    private static final String TAG = "Navigator";

    /** Code of the activity that hosts any one fragment. */
    public static final int ACTIVITY_FRAGMENT_HOST = 8;

    public static Class<?> getActivity(int code) {
        if (code == ACTIVITY_FRAGMENT_HOST) {
            return MXStackActivity.class;
        }
        throw new IllegalArgumentException("no activity for code " + code);
    }

    /**
     * After a sign-out the screens of the signed-out user close; the embedding app shows its own login.
     */
    public static void navigateToLoginAfterSignedOut(Activity activity, Object unused) {
        Log.i(TAG, "navigateToLoginAfterSignedOut: closing {}", activity);
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /** Opens the timeline, the signed-in user's binders; the arguments may be null. */
    public static void navigateToTimeline(Context context, Bundle args) {
        UIDevice.showAdaptiveUI(context, MXStackActivity.class, TimelineFragment.class, args);
    }
}
