package com.belrazo.binder.model.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;

import java.util.Locale;

/**
 * What kind of file a file is, by the extension of its name.
 */
public class CoreFileUtil {

    /** The icon of the file's kind (PDF, picture, other). */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".pdf")) {
            return R.drawable.file_type_pdf_large;
        }
        if (name.matches(".*\\.(png|jpe?g|gif|bmp|webp)$")) {
            return R.drawable.file_type_image_large;
        }
        return R.drawable.file_type_default_large;
    }
}
