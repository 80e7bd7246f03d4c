package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The content of a file or page kept on the server (an object of type "resource": "name", "content" bytes,
 * "creator" user id, "file" id, "sequence"): the object id is the binder's, the id the resource's.
 */
public class BinderResource extends EntityBase {

    public static final String TYPE = "resource";

    public String getName() {
        return getString("name");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public UserObject getCreator() {
        Object userId = get("creator");
        return userId == null ? null : wrap(null, userId.toString(), UserObject.class);
    }

    public BinderFile getFile() {
        return getEntity("file", BinderFile.class);
    }

    public long getContentLength() {
        Object content = get("content");
        return content instanceof byte[] ? ((byte[]) content).length : 0;
    }

    /** Copies the content into a local file and hands its path on; returns the request id (the resource id). */
    public String download(OnDownloadListener listener) {
        Object content = get("content");
        try {
            if (!(content instanceof byte[])) {
                throw new IOException("no content");
            }
            File file = File.createTempFile("res", "_" + new File(getName()).getName());
            FileUtils.writeByteArrayToFile(file, (byte[]) content);
            if (listener != null) {
                listener.onProgressUpdate(mId, ((byte[]) content).length, ((byte[]) content).length);
                listener.onComplete(mId, file.getAbsolutePath());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(mId, MxBinderSdk.ERROR_NOT_FOUND, e.getMessage());
            }
        }
        return mId;
    }
}
