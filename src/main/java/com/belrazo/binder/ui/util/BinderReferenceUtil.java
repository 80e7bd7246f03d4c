package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What the screens show of an attachment.
 */
public final class BinderReferenceUtil {

    private BinderReferenceUtil() {
    }

    /** The name of the first file attached (a page's file), or "". */
    public static String getFileName(BinderReference reference) {
        if (reference != null) {
            for (EntityBase item : reference.getFiles()) {
                BinderFile file = item instanceof BinderPage ? ((BinderPage) item).getFile() : (BinderFile) item;
                if (file != null) {
                    return file.getName();
                }
            }
        }
        return "";
    }
}
