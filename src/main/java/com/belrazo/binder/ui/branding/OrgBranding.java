package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

/**
 * The branding of the user's org: its colours (the org's "branding_color", "nav_bg_color" and "nav_fg_color", else
 * the app's), the language and the localized context its strings are read from.
 */
public class OrgBranding {

    private static final OrgBranding INSTANCE = new OrgBranding();

    private String language;
    private Context context;

    public static OrgBranding getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language, Context context) {
        this.language = language;
        this.context = context;
    }

    public String getLanguage() {
        return language;
    }

    public int getBrandingColor() {
        return orgColor("branding_color", R.color.branding);
    }

    public ColorFilter getBrandingColorFilter() {
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /** The nav bar colours are the org's own only when it sets both. */
    public boolean isNavCustomizeEnabled() {
        return orgProperty("nav_bg_color") != null && orgProperty("nav_fg_color") != null;
    }

    public int getNavBgColor() {
        return isNavCustomizeEnabled() ? orgColor("nav_bg_color", R.color.nav_bg) : appColor(R.color.nav_bg);
    }

    public int getNavFgColor() {
        return orgColor("nav_fg_color", R.color.mxCommon4);
    }

    public ColorFilter getNavFgColorFilter() {
        return new PorterDuffColorFilter(getNavFgColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private Object orgProperty(String key) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        Object orgId = sdk.getProperty(sdk.getCurrentUserId(), "org_id");
        return orgId == null ? null : sdk.getProperty(orgId.toString(), key);
    }

    private int orgColor(String key, int defaultColorRes) {
        Object color = orgProperty(key);
        return color instanceof Number ? ((Number) color).intValue() : appColor(defaultColorRes);
    }

    private int appColor(int colorRes) {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), colorRes);
    }

    /** Draws in the colour shown on the branding colour: white. */
    public ColorFilter getBrandingForegroundColorFilter() {
        return new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }
}
