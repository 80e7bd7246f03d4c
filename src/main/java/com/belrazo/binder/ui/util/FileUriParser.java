package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    /** The device's picker for the add-file panel's files (0), photos (16) or videos (17) entry; null for another. */
    public static Intent pickFilesIntent(int entry) {
        String type = entry == 0 ? "*/*" : entry == 16 ? "image/*" : entry == 17 ? "video/*" : null;
        return type == null ? null : new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    /** The Uris a picker handed back: each of those picked, or the one. */
    public static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (clip == null && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
