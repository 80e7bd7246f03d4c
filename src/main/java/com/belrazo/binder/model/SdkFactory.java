package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/**
 * Hands out the one core client engine of the process.
 */
public class SdkFactory {

    private static final MxBinderSdk binderSdk = new MxBinderSdk();

    public static MxBinderSdk getBinderSdk() {
        return binderSdk;
    }
}
