package com.belrazo.core.webapp;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A subscription app of the signed-in user: the object id is the user's, the id the app's. Its articles are the
 * server's objects under it; its cover is the image the server holds in its "cover" property, downloaded to a
 * local file.
 */
public class SubscriptionApp extends EntityBase {

    /** Type of the subscription app objects the server keeps under a user. */
    public static final String TYPE = "subscription_app";

    public interface DownloadCallback {
        void onProgress(long current, long total);

        void onSuccess();

        void onFailure(int code);
    }

    public String getName() {
        return getString("name");
    }

    /** The newest article, or null when the app has none. */
    public SubscriptionArticle getLastArticle() {
        SubscriptionArticle last = null;
        for (SubscriptionArticle article : getArticles()) {
            if (last == null || article.getCreatedTime() > last.getCreatedTime()) {
                last = article;
            }
        }
        return last;
    }

    public boolean hasUnreadArticles() {
        for (SubscriptionArticle article : getArticles()) {
            if (article.isUnread()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server holds a cover for the app. */
    public boolean hasCover() {
        return SdkFactory.getBinderSdk().getProperty(mId, "cover") instanceof byte[];
    }

    /** The local file of the downloaded cover, or null before a download. */
    public String getCoverPath() {
        File file = coverFile();
        return file.isFile() ? file.getPath() : null;
    }

    /** Downloads the cover to its local file; the callback hears of it on the main thread. */
    public void downloadCover(final DownloadCallback callback) {
        Object cover = SdkFactory.getBinderSdk().getProperty(mId, "cover");
        int code = MxBinderSdk.ERROR_NOT_FOUND;
        if (cover instanceof byte[]) {
            File file = coverFile();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write((byte[]) cover);
                code = MxBinderSdk.OK;
            } catch (IOException e) {
                code = MxBinderSdk.ERROR_BAD_REQUEST;
            }
        }
        final int result = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == MxBinderSdk.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    private File coverFile() {
        return new File(ApplicationDelegate.getContext().getCacheDir(), "subscription_covers/" + mId);
    }

    private List<SubscriptionArticle> getArticles() {
        return wrapAll(mId, SdkFactory.getBinderSdk().listChildren(mId, SubscriptionArticle.TYPE),
                SubscriptionArticle.class);
    }
}
