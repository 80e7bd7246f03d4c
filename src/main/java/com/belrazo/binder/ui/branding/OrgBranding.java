package com.belrazo.binder.ui.branding;

import android.content.Context;

/**
 * The branding of the user's org: the language and the localized context its strings are read from.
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
}
