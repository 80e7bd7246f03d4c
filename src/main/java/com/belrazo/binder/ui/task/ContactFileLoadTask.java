package com.belrazo.binder.ui.task;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Reads the first contact card of a vCard file in the background and hands it on on the UI thread; null when the
 * file cannot be read as one.
 */
public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {

    public interface CallBack {
        void onLoadSuccess(VCard vcard);
    }

    private final boolean mLarge;
    private final CallBack mCallBack;

    /** large: the file is big and is read as a stream; a small one is read whole first. */
    public ContactFileLoadTask(boolean large, CallBack callBack) {
        mLarge = large;
        mCallBack = callBack;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        try {
            File file = new File(paths[0]);
            return mLarge ? Ezvcard.parse(file).first()
                    : Ezvcard.parse(FileUtils.readFileToString(file, "UTF-8")).first();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(VCard vcard) {
        if (mCallBack != null) {
            mCallBack.onLoadSuccess(vcard);
        }
    }
}
