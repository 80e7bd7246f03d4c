/*
 * Adds local web files and web links as file objects to one binder in the core store. init fixes
 * the binder id. Each create method first runs parentId, which checks sign-in, that the id names a
 * binder and that a given folder lies under it. It then creates a file under that parent or, with
 * replace, reuses one of the same name found by findFile. createUrlFile also requires a non-viewer
 * member and adds a page, a resource and a feed, while results and errors go straight to a
 * callback that may be null.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.isdk.MxBinderSdk;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Brings local files into one binder of the core engine: a file is an object of type "file" whose parent is its
 * folder (type "folder", somewhere under the binder) or the binder itself.
 */
public class FileImportInteractorImpl implements FileImportInteractor {

    /**
     * A given parent must have this type to be accepted as a folder.
     */
    static final String TYPE_FOLDER = "folder";

    /**
     * Set by init, and null for a null binder; each create call checks through parentId that it
     * names a binder.
     */
    private String binderId;

    @Override
    public void init(BinderObject binder) {
        binderId = binder == null ? null : binder.getObjectId();
    }

    @Override
    public void createWebFile(BinderFolder parent, String path, String fileName, int width, int height,
                              String thumbnailPath, boolean replace, Interactor.Callback<BinderFile> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // Validation runs before any file is read, so nothing is read for a bad binder or folder.
        String parentId = parentId(parent, callback);
        if (parentId == null) {
            return;
        }
        if (path == null || path.isEmpty()) {
            fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no file to upload");
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        try {
            // Both files are read before any store write, so an IOException leaves the store
            // unchanged; a null thumbnailPath stores a null thumbnail.
            byte[] content = FileUtils.readFileToByteArray(new File(path));
            properties.put("content", content);
            properties.put("size", (long) content.length);
            properties.put("thumbnail", thumbnailPath == null ? null : FileUtils.readFileToByteArray(new File(thumbnailPath)));
        } catch (IOException e) {
            fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "cannot read " + e.getMessage());
            return;
        }
        // An empty or null name falls back to the path's last part: path /tmp/a/report.html with
        // no fileName gives report.html.
        String name = fileName == null || fileName.isEmpty() ? new File(path).getName() : fileName;
        properties.put("name", name);
        properties.put("width", width);
        properties.put("height", height);

        // With replace, the first file of that name directly under the parent is overwritten with
        // all these properties. Otherwise, or when none matches, a new file is created even beside
        // one of the same name.
        String fileId = replace ? findFile(parentId, name) : null;
        if (fileId == null) {
            fileId = sdk.createObject(BinderFile.TYPE, parentId, properties);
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

    @Override
    public void createUrlFile(BinderFolder parent, String url, String name, boolean replace,
                              Interactor.Callback<BinderFile> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String parentId = parentId(parent, callback);
        if (parentId == null) {
            return;
        }
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        BinderMember me = binder.getMyselfInBinder();
        // Only a member who is not a viewer may add a link.
        if (me == null || me.isViewer()) {
            fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot post in " + binderId);
            return;
        }
        if (url == null || url.trim().isEmpty()) {
            fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no link");
            return;
        }
        // The url doubles as the name when none is given.
        String fileName = name == null || name.isEmpty() ? url : name;
        String fileId = replace ? findFile(parentId, fileName) : null;
        if (fileId == null) {
            fileId = sdk.createObject(BinderFile.TYPE, parentId, Collections.singletonMap("name", fileName));
        } else {
            // Replacing deletes the old file's pages, so once the page below is added the file
            // holds only that one page.
            for (String page : sdk.listChildren(fileId, BinderPage.TYPE)) {
                sdk.deleteObject(page);
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("type", 60);
        page.put("url", url);
        page.put("name", fileName);
        sdk.createObject(BinderPage.TYPE, fileId, page);
        Map<String, Object> feed = new HashMap<>();
        feed.put("type", BinderFileFolderInteractorImpl.FEED_FILE_CREATED);
        feed.put("actor", me.getId());
        feed.put("file", fileId);
        // As an uploaded file's feed, it names its files and a resource of the file to share.
        Map<String, Object> resource = new HashMap<>();
        resource.put("name", fileName);
        resource.put("file", fileId);
        feed.put("files", Collections.singletonList(fileId));
        // The resource is created first so its id can go into the feed.
        feed.put("resource", sdk.createObject(BinderResource.TYPE, binderId, resource));
        feed.put("created_time", System.currentTimeMillis());
        sdk.createObject(BinderFeed.TYPE_FEED, binderId, feed);
        BinderFile file = new BinderFile();
        file.setObjectId(binderId);
        file.setId(fileId);
        if (callback != null) {
            callback.onCompleted(file);
        }
    }

    /** The id of the folder (null: the binder) to add to, or null once the callback heard why not. */
    private String parentId(BinderFolder parent, Interactor.Callback<BinderFile> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (!sdk.isLoggedIn()) {
            fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not signed in");
            return null;
        }
        if (!MxBinderSdk.TYPE_BINDER.equals(sdk.getType(binderId))) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            return null;
        }
        // A null folder means the binder's top level, which needs no folder checks.
        String parentId = parent == null ? binderId : parent.getId();
        if (parent != null && (!TYPE_FOLDER.equals(sdk.getType(parentId)) || !isInBinder(parentId))) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "folder not found in the binder: " + parentId);
            return null;
        }
        return parentId;
    }

    private boolean isInBinder(String id) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // Walks up the parents until it meets the binder or runs out. Example: for folder F in
        // folder G in the binder, the walk visits G and then the binder, giving true.
        for (String ancestorId = sdk.getParentId(id); ancestorId != null; ancestorId = sdk.getParentId(ancestorId)) {
            if (ancestorId.equals(binderId)) {
                return true;
            }
        }
        return false;
    }

    private String findFile(String parentId, String name) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String id : sdk.listChildren(parentId, BinderFile.TYPE)) {
            // An exact, case-sensitive name match among direct children only.
            if (name.equals(sdk.getProperty(id, "name"))) {
                return id;
            }
        }
        return null;
    }

    /**
     * Works like Callbacks.fail without the return value; a null callback hears nothing.
     */
    private static void fail(Interactor.Callback<BinderFile> callback, int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }
}
