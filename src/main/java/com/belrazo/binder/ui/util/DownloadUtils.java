/*
 * Decides what a chat item's download covers and passes it to a callback together with a server
 * path ending in ?download=1. A second step, download, queues the actual fetch with the system
 * download manager. downloadByFeed resolves a feed to its file, its resource or its pages, in that
 * order. downloadByFile and downloadByPage build the path for a whole file or a single page.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.Collections;
import java.util.List;

/**
 * Downloads of a chat's files: a file's original when it has one, else its pages with their annotations. The
 * callback gets the path, under the chat's board address, that the download is fetched from.
 */
public final class DownloadUtils {

    /** Hears what is to be downloaded. */
    public interface OnDownloadCallback {
        void onDownloadResource(String folderName, BinderResource resource);

        void onDownloadPages(String folderName, List<BinderPage> pages, boolean includeAnnotation);
    }

    private DownloadUtils() {
    }

    /**
     * A feed with no file, no resource and no pages makes no callback at all.
     */
    public static void downloadByFeed(Activity activity, PageElementsDataProvider provider, BinderFeed feed,
                                      OnDownloadCallback callback) {
        BinderFile file = feed.getFile();
        if (file != null) {
            downloadByFile(activity, provider, file, callback);
        } else if (feed.getResource() != null) {
            // A lone resource is downloaded as itself, addressed by its own id.
            callback.onDownloadResource("/resource/" + feed.getResource().getId() + "?download=1", feed.getResource());
        } else if (!feed.getPages().isEmpty()) {
            // The path names only the first page's id, yet every page of the feed goes to the
            // callback with annotations included.
            callback.onDownloadPages("/file/" + feed.getPages().get(0).getId() + "?download=1", feed.getPages(), true);
        }
    }

    public static void downloadByFile(Activity activity, PageElementsDataProvider provider, BinderFile file,
                                      OnDownloadCallback callback) {
        BinderResource original = file.getOriginalResource();
        if (original != null) {
            callback.onDownloadResource("/resource/" + original.getId() + "?download=1", original);
        } else {
            // Without an original, the path is built from the file's own id rather than from a
            // page id.
            callback.onDownloadPages("/file/" + file.getId() + "?download=1", file.getPages(), true);
        }
    }

    public static void downloadByPage(Activity activity, PageElementsDataProvider provider, BinderPage page,
                                      OnDownloadCallback callback) {
        // The single page is wrapped in a one-element list, so the callback receives pages the
        // same way as for a file.
        callback.onDownloadPages("/page/" + page.getId() + "?download=1", Collections.singletonList(page), true);
    }

    /** Has the device download the address into its Downloads folder under the name. */
    public static void download(Activity activity, Uri uri, String path) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // path is taken relative to the public Downloads folder, so it may include subfolders.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
