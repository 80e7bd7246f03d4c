/*
 * Gives the screens a new version provider on each request, and its name is read from
 * ChatClient.getVersion() on every call.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.VersionFactory;
import com.belrazo.binder.ui.app.VersionProvider;
import com.belrazo.sdk.ChatClient;

/**
 * Reports the SDK's version to the screens.
 */
public class SDKVersionFactoryImpl implements VersionFactory {
    @Override
    public VersionProvider getVersionProvider() {
        return new VersionProvider() {
            @Override
            public String getVersionName() {
                return ChatClient.getVersion();
            }
        };
    }
}
