package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The Uri another app (a player) is handed for a local file: a content Uri of the app's file provider, which the
 * app grants it to read, since a file Uri may not leave the app.
 */
public final class FileUriParser {

    private FileUriParser() {
    }

    public static Uri fileToUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
