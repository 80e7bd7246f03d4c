package com.belrazo.core.webapp;

import com.belrazo.binder.model.SdkFactory;

/**
 * Gives the pages of a web app the signed-in user's id and session token, which they get as cookies.
 */
public class WebAppManager {

    /** The signed-in user's id, or null. */
    public String getCuser() {
        return SdkFactory.getBinderSdk().getCurrentUserId();
    }

    /** The token of the signed-in user's session, or null. */
    public String getToken() {
        return SdkFactory.getBinderSdk().getSessionToken();
    }
}
