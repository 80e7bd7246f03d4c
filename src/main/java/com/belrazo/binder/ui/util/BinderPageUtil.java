package com.belrazo.binder.ui.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * What the screens may do with a page.
 */
public final class BinderPageUtil {

    private BinderPageUtil() {
    }

    /** Documents and pictures can be annotated; audio, video and web-link pages cannot. */
    public static boolean isAnnotationAvailable(BinderPage page) {
        int type = page.getType();
        return !page.isDeleted() && !page.isPlayable() && type != 60;
    }

    /** A white page of the given size, shown until the page's picture is there. */
    public static Drawable createWhiteboardHolder(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setSize(Math.max(1, width), Math.max(1, height));
        return drawable;
    }

    public static Drawable createWhiteboardHolder(BinderPage page) {
        return createWhiteboardHolder(page.getWidth(), page.getHeight());
    }

    /** The name of a file, or of a page (its file's name when it has none of its own); "" for anything else. */
    public static String getPageName(EntityBase entity) {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getName();
        }
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile file = page.getFile();
            return page.getName().isEmpty() && file != null ? file.getName() : page.getName();
        }
        return "";
    }

    /** The name a page goes by when its file has none. */
    public static String getDefaultFileName(BinderPage page) {
        return page == null || page.getName().isEmpty() ? ApplicationDelegate.getString(R.string.Untitled)
                : page.getName();
    }

    public static void showOriginalResource(BinderPage page, ImageView view) {
        showOriginalResource(page, view, null);
    }

    /** Fetches the page's original image (an animated GIF plays) into the view, the placeholder until it is there. */
    public static void showOriginalResource(BinderPage page, final ImageView view, final Drawable placeholder) {
        view.setImageDrawable(placeholder);
        BinderResource original = page.getOriginalResource();
        if (original == null) {
            return;
        }
        original.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                Glide.with(view.getContext()).load(path).apply(RequestOptions.placeholderOf(placeholder)).into(view);
            }

            @Override
            public void onError(String requestId, int error, String errorMessage) {
            }

            @Override
            public void onProgressUpdate(String requestId, long current, long max) {
            }
        });
    }

    /** Pictures, audio and video can be saved to the device; a deleted page cannot. */
    public static boolean canSaveToAlbum(BinderPage page) {
        return page != null && !page.isDeleted() && page.getType() != 60;
    }

    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        for (BinderPage page : pages) {
            if (!canSaveToAlbum(page)) {
                return false;
            }
        }
        return true;
    }

    /** The address a shared location page shows; "" for any other page or none. */
    public static String getGeoLocationAddress(BinderPage page) {
        return page == null ? "" : page.getGeoAddress();
    }

    public static void onCopyAddress(BinderPage page) {
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), getGeoLocationAddress(page));
    }

    /** Other apps can open the pages when each has its original file. */
    public static boolean canOpenIn(List<BinderPage> pages) {
        for (BinderPage page : pages) {
            if (page.getOriginalResource() == null) {
                return false;
            }
        }
        return !pages.isEmpty();
    }
}
