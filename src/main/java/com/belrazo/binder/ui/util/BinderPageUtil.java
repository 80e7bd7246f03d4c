package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * What the screens may do with a page.
 */
public final class BinderPageUtil {

    private BinderPageUtil() {
    }

    /** Documents and pictures can be annotated; audio, video and web-link pages cannot. */
    public static boolean isAnnotationAvailable(BinderPage page) {
        int type = page.getType();
        return !page.isDeleted() && !page.isPlayable() && type != 60;
    }
}
