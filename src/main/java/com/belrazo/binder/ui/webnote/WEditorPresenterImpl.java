/*
 * Creates a web file in a binder through a file import interactor. initialize wraps the given
 * binder id in a BinderObject and binds a new FileImportInteractorImpl to it. createWebFile then
 * forwards its arguments to that interactor. It passes a callback that logs errors and routes
 * completion to an empty handler. createWebFile uses the interactor field directly, so initialize
 * must first run with non-null data.
 */
package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {
    private static final String logTag = WEditorPresenterImpl.class.getSimpleName();

    private BinderObject binderObject;
    private FileImportInteractor fileImportInteractor;

    @Override
    public void initialize(UserBinder data) {
        // A null UserBinder leaves binderObject and fileImportInteractor unset, so later
        // createWebFile calls have no interactor to use.
        if (data == null)
            return;

        // Only the object id is filled in, taken from the binder id; this is the object the
        // interactor is initialized against.
        binderObject = new BinderObject();
        binderObject.setObjectId(data.getBinderId());
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
    }


    @Override
    public void createWebFile(BinderFolder parent, @NonNull String path, String fileName, int width, int height, String thumbnailPath) {
        fileImportInteractor.createWebFile(parent, path, fileName, width, height, thumbnailPath, false, new Interactor.Callback<BinderFile>() {
            // This is not an override of the callback interface; it is reached only through
            // onCompleted and currently does nothing with the created file.
            public void onFileCreated(BinderFile response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failures are only logged; the view is not told.
                Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(BinderFile response) {
                // Completion is handed to the local onFileCreated hook, so success handling
                // belongs there.
                onFileCreated(response);
            }
        });

    }
}
