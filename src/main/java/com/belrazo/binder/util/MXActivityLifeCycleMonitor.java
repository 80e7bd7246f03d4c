/*
 * Keeps track of which of the app's activities is resumed now, through the platform's activity
 * lifecycle callbacks. initialize must hand over the application before register can hook the
 * callbacks, and register hooks them only once. onActivityResumed stores the activity and
 * onActivityPaused clears it, so getCurrentActivity gives null between a pause and the next
 * resume. The one instance is shared through getInstance.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;

/**
 * Follows the activities of the app and keeps the one that is resumed now.
 */
public class MXActivityLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MXActivityLifeCycleMonitor";
    private static final MXActivityLifeCycleMonitor INSTANCE = new MXActivityLifeCycleMonitor();

    private Application application;
    private boolean registered;
    /**
     * The reference is weak, so it does not keep a finished activity in memory; get() then gives
     * null.
     */
    private WeakReference<Activity> currentActivity;

    public static MXActivityLifeCycleMonitor getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        this.application = application;
    }

    /** Starts following the activities of the application given to {@link #initialize}; once. */
    public void register() {
        // Without an application there is nothing to register with: the call only logs a warning,
        // and register can be called again after initialize.
        if (application == null) {
            Log.w(TAG, "register: initialize() was not called");
            return;
        }
        // The flag keeps repeated calls from adding this object again.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /** The resumed activity, or null. */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The reference is cleared only when the paused activity is the stored one, so a pause
        // that arrives after another activity has resumed leaves the newer one in place.
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }

    /**
     * The remaining lifecycle events leave the current activity unchanged.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
