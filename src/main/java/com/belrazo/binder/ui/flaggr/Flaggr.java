package com.belrazo.binder.ui.flaggr;

import android.content.Context;

/**
 * Feature flags of the app, read from its R.bool resources through the application context.
 */
public class Flaggr {

    private static final Flaggr INSTANCE = new Flaggr();

    private Context context;

    public static Flaggr getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The flag's R.bool value. */
    public boolean isEnabled(int boolResId) {
        return context.getResources().getBoolean(boolResId);
    }
}
