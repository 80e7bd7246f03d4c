package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

/**
 * Shares a file, page or resource of a chat: holds what is shared and the screen it is shared from, and offers its
 * public link to the apps that share text.
 */
public class PageFeedShareHelper {

    private static final PageFeedShareHelper INSTANCE = new PageFeedShareHelper();

    private PageElementsDataProvider dataProvider;
    private Activity activity;
    private EntityBase source;

    public static PageFeedShareHelper getInstance() {
        return INSTANCE;
    }

    public void setDataProvider(PageElementsDataProvider provider) {
        dataProvider = provider;
    }

    public void setAttachedActivity(Activity activity) {
        this.activity = activity;
    }

    /** The file, page or resource shared. */
    public void setSource(EntityBase source) {
        this.source = source;
    }

    /** Offers the link of the source to the apps that share text; kind 1 is pages or a file, 2 a resource. */
    public void showShareOptions(boolean canOpenIn, boolean hasAnnotation, String url, int kind) {
        if (activity == null || source == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public void cleanup() {
        dataProvider = null;
        activity = null;
        source = null;
    }
}
