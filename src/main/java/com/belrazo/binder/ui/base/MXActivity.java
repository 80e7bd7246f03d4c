package com.belrazo.binder.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's activities.
 */
public class MXActivity extends AppCompatActivity {
}
