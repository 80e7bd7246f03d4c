package com.belrazo.binder.ui.share;

/**
 * The URL scheme of the app's own links ("scheme://..."), which the chat recognises in messages.
 */
public class MXSchemeHandler {

    /** The scheme, the application's package name by default. */
    public static String scheme = "com.belrazo.binder";
}
