/*
 * The shown dialog lives in a static field. show dismisses any earlier spinner first, so showing a
 * second one replaces it. Back cannot cancel the spinner; only dismiss closes it.
 */
package com.belrazo.binder.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One spinner at a time over the screen, with an optional message.
 */
public class MXProgressHUD {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
