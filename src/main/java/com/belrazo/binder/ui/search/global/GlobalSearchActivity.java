/*
 * Hosts a single GlobalSearchFragment in the content frame of the search layout.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;

/**
 * Global search activity
 */
public class GlobalSearchActivity extends MXActivity {
    private static final String TAG = GlobalSearchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // After recreation, the fragment manager restores the earlier fragment into content_frame,
        // so a new one is added only when none is found there, which avoids two stacked search
        // fragments.
        GlobalSearchFragment fragment = (GlobalSearchFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = new GlobalSearchFragment();
            getSupportFragmentManager().beginTransaction().add(
                    R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Builds an explicit intent with no extras for starting this activity.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

}
