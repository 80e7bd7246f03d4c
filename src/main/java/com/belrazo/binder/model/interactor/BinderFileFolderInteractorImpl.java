/*
 * Handles the signature files, public links, copies and deletions of one binder's files through
 * the store that SdkFactory returns. init records the binder id that the other methods use. When a
 * callback is given, init also starts a listener that wraps signature file id changes as entities.
 * Copying whole files and copying pages both go through the static copyFile, which reports its own
 * failures to the caller's callback.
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
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files (objects of type "file", their pages children of type "page"), folders and signature files of one
 * binder in the core store.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {

    /** The feed type that tells of a new file. */
    static final int FEED_FILE_CREATED = 200;

    /**
     * Set by init. Until then, every store call and wrapped entity in this class uses a null
     * binder id.
     */
    private String binderId;
    private OnSignatureFileCallback signatureCallback;
    /**
     * Turns child changes of the binder into signature file events. Changes of other types are
     * dropped, as are events after cleanup has nulled the callback.
     */
    private final ChildrenListener listener = new ChildrenListener() {
        @Override
        void onChildrenChanged(String type, int change, List<String> ids) {
            if (signatureCallback == null || !SignatureFile.TYPE.equals(type)) {
                return;
            }
            List<SignatureFile> files = new ArrayList<>();
            for (String id : ids) {
                files.add(EntityBase.wrap(binderId, id, SignatureFile.class));
            }
            // Only CREATED and UPDATED are told apart; any other change code is reported as a
            // deletion.
            if (change == CREATED) {
                signatureCallback.onSignatureFilesCreated(files);
            } else if (change == UPDATED) {
                signatureCallback.onSignatureFilesUpdated(files);
            } else {
                signatureCallback.onSignatureFilesDeleted(files);
            }
        }
    };

    @Override
    public void init(BinderObject binder, BinderFolder folder, OnSignatureFileCallback callback) {
        binderId = binder == null ? null : binder.getObjectId();
        signatureCallback = callback;
        // The listener starts only when there is both a binder id and someone to notify.
        if (binderId != null && callback != null) {
            listener.start(binderId);
        }
    }

    @Override
    public void cleanup() {
        listener.stop();
        signatureCallback = null;
    }

    @Override
    public void subscribeSignatureFiles(Callback<List<SignatureFile>> callback) {
        // Reads the current ids straight from the store and answers at once. It registers nothing;
        // later changes come through the callback given to init.
        List<SignatureFile> files = new ArrayList<>();
        for (String id : sdk().listChildren(binderId, SignatureFile.TYPE)) {
            files.add(EntityBase.wrap(binderId, id, SignatureFile.class));
        }
        Callbacks.done(callback, files);
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages,
                                     OnRequestPublicViewUrlCallback callback) {
        // The link is requested for one item: the first file if any, else the first page, else a
        // null id. For example, two files and three pages give the first file's id.
        EntityBase item = files != null && !files.isEmpty() ? files.get(0)
                : pages != null && !pages.isEmpty() ? pages.get(0) : null;
        BinderInteractorImpl.publicViewUrl(binderId, item == null ? null : item.getId(), callback);
    }

    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                                   List<String> emails, String message, Callback<Void> callback) {
        List<EntityBase> items = new ArrayList<>();
        for (List<? extends EntityBase> list : Arrays.asList(folders, files, pages)) {
            if (list != null) {
                items.addAll(list);
            }
        }
        if (items.isEmpty()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "nothing to share");
            return;
        }
        for (EntityBase item : items) {
            // Each item is mailed on its own with no callback. The caller hears done once the loop
            // ends, not the outcome of each mail.
            BinderInteractorImpl.mailLink(binderId, item.getId(), emails, message, null);
        }
        Callbacks.done(callback, null);
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder folder, boolean suppressFeed,
                          boolean replace, Callback<List<BinderFile>> callback) {
        List<BinderFile> copies = new ArrayList<>();
        // When copyFile returns null, the callback has already failed and the loop stops. Copies
        // made before that stay in the target.
        for (BinderFile file : files) {
            BinderFile copy = copyFile(file, file.getPages(), target, folder, suppressFeed, replace, callback);
            if (copy == null) {
                return;
            }
            copies.add(copy);
        }
        Callbacks.done(callback, copies);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder target, BinderFolder folder, boolean suppressFeed,
                          boolean replace, Callback<Void> callback) {
        // The copy takes the name and original of the first page's file.
        BinderFile file = pages == null || pages.isEmpty() ? null : pages.get(0).getFile();
        if (file == null) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no pages to copy");
        } else if (copyFile(file, pages, target, folder, suppressFeed, replace, callback) != null) {
            Callbacks.done(callback, null);
        }
    }

    @Override
    public void deleteFiles(List<BinderFile> files, Callback<Void> callback) {
        // The write check runs on a fresh BinderObject that carries only the binder id. If it is
        // refused, nothing is deleted.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        if (!binder.canWrite()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot edit " + binderId);
            return;
        }
        for (BinderFile file : files) {
            sdk().deleteObject(file.getId());
        }
        Callbacks.done(callback, null);
    }

    /**
     * Copies a file (its name, its original and the given pages) into the target binder, where the user must be able
     * to post; a feed there tells of it, as of an uploaded file, unless suppressFeed. Returns the copy, or null once
     * the callback heard why not.
     */
    static BinderFile copyFile(BinderFile source, List<BinderPage> pages, UserBinder target, BinderFolder folder,
                               boolean suppressFeed, boolean replace, Callback<?> callback) {
        String name = source.getName();
        BinderObject targetBinder = target == null ? null : target.getInnerBinder();
        BinderMember me = targetBinder == null ? null : targetBinder.getMyselfInBinder();
        // A null target, inner binder or own membership fails as unauthorized, and so does a
        // viewer role. Past this point target is non-null.
        if (me == null || me.isViewer()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot post in the target binder");
            return null;
        }
        // For example, no folder and a target binder id of "B" give the parent "B".
        String parentId = folder == null ? target.getBinderId() : folder.getId();
        String copyId = null;
        // Each file of that name under the parent loses its pages, and the last match found
        // becomes the copy. Its id is kept.
        if (replace) {
            for (String id : sdk().findObjects(BinderFile.TYPE, "name", name)) {
                if (parentId.equals(sdk().getParentId(id))) {
                    copyId = id;
                    for (String page : sdk().listChildren(id, BinderPage.TYPE)) {
                        sdk().deleteObject(page);
                    }
                }
            }
        }
        if (copyId == null) {
            copyId = sdk().createObject(BinderFile.TYPE, parentId, Collections.singletonMap("name", name));
        }
        for (BinderPage page : pages) {
            Map<String, Object> properties = new HashMap<>();
            // Only these seven properties are carried to each page copy.
            for (String key : new String[]{"type", "name", "sequence", "width", "height", "url", "content"}) {
                properties.put(key, sdk().getProperty(page.getId(), key));
            }
            sdk().createObject(BinderPage.TYPE, copyId, properties);
        }
        // The copy's resource: a copy of the source's original, else one of its name for its feed to share.
        BinderResource original = source.getOriginalResource();
        Map<String, Object> resource = new HashMap<>();
        resource.put("name", name);
        resource.put("content", original == null ? null : sdk().getProperty(original.getId(), "content"));
        resource.put("file", copyId);
        // The resource is created under the target binder, not under the copy, and points back to
        // the copy through "file".
        String resourceId = sdk().createObject(BinderResource.TYPE, target.getBinderId(), resource);
        if (original != null) {
            sdk().updateObject(copyId, Collections.singletonMap("original_resource", resourceId));
        }
        // The feed names the copy both alone and as a one-item list, with the member as actor and
        // the current epoch milliseconds as its time.
        if (!suppressFeed) {
            Map<String, Object> feed = new HashMap<>();
            feed.put("type", FEED_FILE_CREATED);
            feed.put("actor", me.getId());
            feed.put("file", copyId);
            feed.put("files", Collections.singletonList(copyId));
            feed.put("resource", resourceId);
            feed.put("created_time", System.currentTimeMillis());
            sdk().createObject(BinderFeed.TYPE_FEED, target.getBinderId(), feed);
        }
        return EntityBase.wrap(target.getBinderId(), copyId, BinderFile.class);
    }

    private static MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }
}
