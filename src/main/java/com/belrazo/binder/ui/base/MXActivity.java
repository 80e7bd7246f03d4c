package com.belrazo.binder.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's activities.
 */
public class MXActivity extends AppCompatActivity {

    /** Whether the screen shown is the first of this activity (no screen to go back to). */
    public boolean isRootView() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }
}
