/*
 * Streams a URL's body into a file on OkHttp's background thread. Progress, success and failure
 * reach the listener only through posts to the main thread. Every caller shares one instance, and
 * so one client and one current call. Starting a download cancels the call held before it, and the
 * cancelled call ends through its own listener's failure callback.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file at a time over HTTP(S) into a folder (a refused download writes nothing); the listener hears of it on the main thread.
 */
public class HttpsDownloadUtil {

    /** Hears how a download goes. */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** progress: 0 to 100. */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private static final HttpsDownloadUtil INSTANCE = new HttpsDownloadUtil();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The call in flight; each download replaces it and cancelDownload clears it.
     */
    private Call call;

    public static HttpsDownloadUtil get() {
        return INSTANCE;
    }

    /** Downloads the url into destFileDir/destFileName, stopping the download that runs. */
    public void download(String url, String destFileDir, String destFileName, final OnDownloadListener listener) {
        cancelDownload();
        final File file = new File(destFileDir, destFileName);
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(listener, new IOException("HTTP " + response.code()));
                    return;
                }
                // try-with-resources closes the response, the input stream and the file stream
                // whether the copy finishes or throws.
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // contentLength is -1 when the server sends no length, and the check below
                    // turns that into progress 0.
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: 4096 of 16384 bytes gives 409600 / 16384 = 25. The
                        // multiplication happens in long, so large files cannot overflow int.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // A progress post is made after every chunk read, and each chunk is at
                        // most 8192 bytes.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Returning here keeps success from being posted after a failure.
                    fail(listener, e);
                    return;
                }
                // Success is posted only after the streams have closed, so the file is complete
                // when the listener reads it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadSuccess(file);
                    }
                });
            }
        });
    }

    /** Stops the download that runs, if any. */
    public void cancelDownload() {
        if (call != null) {
            call.cancel();
            // Clearing the field turns a second cancel into a no-op.
            call = null;
        }
    }

    /**
     * Each failure path reaches the listener on the main thread, the same way as progress and
     * success.
     */
    private void fail(final OnDownloadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(e);
            }
        });
    }
}
