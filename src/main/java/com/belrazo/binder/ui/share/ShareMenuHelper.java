package com.belrazo.binder.ui.share;

import android.content.Intent;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Hands content to the apps of the device that share it.
 */
public final class ShareMenuHelper {

    private ShareMenuHelper() {
    }

    /** Offers the text to the apps that share plain text. */
    public static void sharePlainText(String text) {
        ApplicationDelegate.getContext().startActivity(plainTextChooser(text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The chooser of the apps that share plain text, handed the text. */
    static Intent plainTextChooser(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, null);
    }
}
