package com.belrazo.binder.sdk;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The UI features the SDK's build turns on, read from bool resources an app may override.
 */
public class MXUIFeatureConfig {

    /** Avatars show whether their user is online. */
    public static boolean hasOnLineIndicator() {
        return ApplicationDelegate.getContext().getResources().getBoolean(R.bool.feature_online_indicator);
    }

    /** Files may be downloaded to the device. */
    public static boolean hasDownload() {
        return ApplicationDelegate.getContext().getResources().getBoolean(R.bool.feature_download);
    }
}
