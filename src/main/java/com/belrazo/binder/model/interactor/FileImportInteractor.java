package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Brings local files into one binder.
 */
public interface FileImportInteractor extends Interactor {

    /** Scopes the imports to the binder whose id is the object id. */
    void init(BinderObject binder);

    /**
     * Uploads a local web file, with its page size and thumbnail (null for none), into the folder (null: the
     * binder's top level). With replace, a file of that name in the folder gets the new content instead.
     */
    void createWebFile(BinderFolder parent, String path, String fileName, int width, int height,
                       String thumbnailPath, boolean replace, Interactor.Callback<BinderFile> callback);

    /**
     * Adds a web link as a file (its one page of type 60 holds the url) into the folder (null: the binder's top
     * level), named name (null or empty: the url). With replace, a file of that name in the folder is replaced.
     */
    void createUrlFile(BinderFolder parent, String url, String name, boolean replace,
                       Interactor.Callback<BinderFile> callback);
}
