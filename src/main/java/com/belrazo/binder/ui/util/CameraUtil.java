package com.belrazo.binder.ui.util;

/**
 * Camera helpers; holds the application id of the host app, set when the SDK starts.
 */
public class CameraUtil {

    public static String APPLICATION_ID;
}
