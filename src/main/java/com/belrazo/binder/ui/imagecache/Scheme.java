package com.belrazo.binder.ui.imagecache;

/**
 * The URI schemes of the images the app loads: wrap puts the scheme before a path.
 */
public enum Scheme {
    FILE("file://"),
    ANDROID_RESOURCE("android.resource://");

    private final String prefix;

    Scheme(String prefix) {
        this.prefix = prefix;
    }

    public String wrap(String path) {
        return prefix + path;
    }
}
