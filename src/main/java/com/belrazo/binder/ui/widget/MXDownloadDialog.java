package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.File;

/**
 * The progress of a download, with a button that cancels it; closes when the download ends, telling of a failure
 * the user did not cause by cancelling.
 */
public class MXDownloadDialog implements HttpsDownloadUtil.OnDownloadListener {

    /** Hears the user cancel the download. */
    public interface OnCancelListener {
        void onCancel();
    }

    private final ProgressDialog dialog;

    public MXDownloadDialog(Activity activity, final OnCancelListener listener) {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                });
    }

    /** Shows the dialog; cancelable tells whether a touch outside or the back key closes it. */
    public void showDownloadDialog(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    @Override
    public void onDownloadSuccess(File file) {
        dialog.dismiss();
    }

    @Override
    public void onDownloading(int progress) {
        dialog.setProgress(progress);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        if (dialog.isShowing()) {
            UIDevice.showShortToast(dialog.getContext(), R.string.Download_failed);
        }
        dialog.dismiss();
    }
}
