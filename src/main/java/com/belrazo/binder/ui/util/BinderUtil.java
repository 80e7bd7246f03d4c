package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * How a binder is shown.
 */
public class BinderUtil {

    /** The title a row shows for the binder: its name. */
    public static String getDisplayTitle(UserBinder binder) {
        return binder == null ? null : binder.getName();
    }
}
