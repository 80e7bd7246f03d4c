/*
 * Places plain text on the system clipboard through the context's clipboard service.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the device's clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and replaces the current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
