package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri a player is handed for a local file.
 */
public final class FileUriParser {

    private FileUriParser() {
    }

    public static Uri fileToUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
