package com.belrazo.binder.ui.util;

/**
 * Fragment helpers of the screens.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }
}
