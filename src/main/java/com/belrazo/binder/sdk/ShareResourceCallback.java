package com.belrazo.binder.sdk;

/**
 * The host's hook that hears a share of a resource fail.
 */
public interface ShareResourceCallback {

    void shareResourceFailed(int code, String message);
}
