package com.belrazo.binder.ui.page.sign;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Helpers of the signature screens.
 */
public final class SignUtils {

    private SignUtils() {
    }

    /** The name of the feed's signature file, or the name the feed was written with once the file is gone. */
    public static String getSignatureFileName(BinderFeed feed) {
        SignatureFile file = feed.getSignatureFile();
        return file != null && !file.isDeleted() ? file.getName() : feed.getFeedFileName();
    }
}
