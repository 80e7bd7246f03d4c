package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * How much to scale a picture so its longer side fits the box the chat gives it; 1 for a picture of no size.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static float getImageRatioForWebLinkPage(int width, int height) {
        return ratio(width, height, R.dimen.chat_page_max_width_h);
    }

    public static float getImageRatioForFeedPage(int width, int height) {
        return ratio(width, height, R.dimen.chat_page_max_width_h);
    }

    public static float getImageRatioForReplyFeedPage(int width, int height) {
        return ratio(width, height, R.dimen.chat_reply_page_max_width_s);
    }

    private static float ratio(int width, int height, int maxDimen) {
        int longer = Math.max(width, height);
        if (longer <= 0) {
            return 1f;
        }
        return ApplicationDelegate.getContext().getResources().getDimensionPixelSize(maxDimen) / (float) longer;
    }
}
