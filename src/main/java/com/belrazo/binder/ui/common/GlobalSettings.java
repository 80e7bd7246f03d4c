/*
 * Each call opens the same private preferences file through the application context. Writes and
 * deletes use apply, so they return before the disk write finishes, yet reads in the same process
 * see them immediately.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Strings the app keeps between runs, such as the draft of a chat's unsent message.
 */
public final class GlobalSettings {

    private GlobalSettings() {
    }

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
    }

    public static void write(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String read(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void delete(String key) {
        preferences().edit().remove(key).apply();
    }
}
