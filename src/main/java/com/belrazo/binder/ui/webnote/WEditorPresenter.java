package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Drives the web editor of a binder.
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    /** Creates a web file from a local file in the folder (null: the binder's top level). */
    void createWebFile(BinderFolder parent, String path, String fileName, int width, int height, String thumbnailPath);
}
