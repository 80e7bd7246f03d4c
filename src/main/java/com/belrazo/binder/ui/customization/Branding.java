package com.belrazo.binder.ui.customization;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The features the org's customization turns on or off, read from bool resources an app may override.
 */
public class Branding {

    private static final Branding INSTANCE = new Branding();

    public static Branding getInstance() {
        return INSTANCE;
    }

    /** Files may be shared to other apps. */
    public boolean hasShareOption() {
        return ApplicationDelegate.getContext().getResources().getBoolean(R.bool.branding_share_option);
    }

    /** The SDK's watermark under the chat is left out. */
    public boolean shouldHideBelrazoLogo() {
        return ApplicationDelegate.getContext().getResources().getBoolean(R.bool.branding_hide_logo);
    }
}
