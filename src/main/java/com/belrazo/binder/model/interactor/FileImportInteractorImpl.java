package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Brings local files into one binder of the core engine: a file is an object of type "file" whose parent is its
 * folder (type "folder", somewhere under the binder) or the binder itself.
 */
public class FileImportInteractorImpl implements FileImportInteractor {

    static final String TYPE_FILE = "file";
    static final String TYPE_FOLDER = "folder";

    private String binderId;

    @Override
    public void init(BinderObject binder) {
        binderId = binder == null ? null : binder.getObjectId();
    }

    @Override
    public void createWebFile(BinderFolder parent, String path, String fileName, int width, int height,
                              String thumbnailPath, boolean replace, Interactor.Callback<BinderFile> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (!sdk.isLoggedIn()) {
            fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not signed in");
            return;
        }
        if (!MxBinderSdk.TYPE_BINDER.equals(sdk.getType(binderId))) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            return;
        }
        String parentId = parent == null ? binderId : parent.getId();
        if (parent != null && (!TYPE_FOLDER.equals(sdk.getType(parentId)) || !isInBinder(parentId))) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "folder not found in the binder: " + parentId);
            return;
        }
        if (path == null || path.isEmpty()) {
            fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no file to upload");
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        try {
            byte[] content = FileUtils.readFileToByteArray(new File(path));
            properties.put("content", content);
            properties.put("size", (long) content.length);
            properties.put("thumbnail", thumbnailPath == null ? null : FileUtils.readFileToByteArray(new File(thumbnailPath)));
        } catch (IOException e) {
            fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "cannot read " + e.getMessage());
            return;
        }
        String name = fileName == null || fileName.isEmpty() ? new File(path).getName() : fileName;
        properties.put("name", name);
        properties.put("width", width);
        properties.put("height", height);

        String fileId = replace ? findFile(parentId, name) : null;
        if (fileId == null) {
            fileId = sdk.createObject(TYPE_FILE, parentId, properties);
        } else {
            sdk.updateObject(fileId, properties);
        }
        BinderFile file = new BinderFile();
        file.setObjectId(binderId);
        file.setId(fileId);
        if (callback != null) {
            callback.onCompleted(file);
        }
    }

    private boolean isInBinder(String id) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String p = sdk.getParentId(id); p != null; p = sdk.getParentId(p)) {
            if (p.equals(binderId)) {
                return true;
            }
        }
        return false;
    }

    private String findFile(String parentId, String name) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String id : sdk.listChildren(parentId, TYPE_FILE)) {
            if (name.equals(sdk.getProperty(id, "name"))) {
                return id;
            }
        }
        return null;
    }

    private static void fail(Interactor.Callback<BinderFile> callback, int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }
}
