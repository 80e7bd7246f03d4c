package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * What the host has customized in the SDK's screens: where its add-files action uploads to, and its share hook.
 */
public class MXUICustomizer {

    private static BinderObject uploadBinder;
    private static BinderFolder uploadFolder;
    private static ShareResourceCallback shareResourceCallback;

    /** The binder (and folder, null: top level) the host's add-files action uploads into. */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        uploadBinder = binder;
        uploadFolder = folder;
    }

    /** The host's share hook, or null. */
    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }
}
