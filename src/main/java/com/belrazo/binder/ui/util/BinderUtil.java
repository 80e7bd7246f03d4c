package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Helpers for binders as the screens show them.
 */
public class BinderUtil {

    /** The title a binder is shown under: its name. */
    public static String getDisplayTitle(UserBinder binder) {
        return binder.getName();
    }
}
