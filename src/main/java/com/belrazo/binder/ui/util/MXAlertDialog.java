package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrazo.binder.util.MXActivityLifeCycleMonitor;

/**
 * A plain alert with an OK button, shown over the current screen.
 */
public class MXAlertDialog {

    /** The context may be the application's: the alert then shows over the resumed activity. */
    public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        Activity current = MXActivityLifeCycleMonitor.getInstance().getCurrentActivity();
        AlertDialog dialog = new AlertDialog.Builder(current != null ? current : context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
