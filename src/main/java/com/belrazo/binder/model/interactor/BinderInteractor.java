package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * One binder, loaded from the server.
 */
public interface BinderInteractor extends Interactor {

    void loadBinder(String binderId, Interactor.Callback<BinderObject> callback);

    boolean isMeetAutoRecordingEnabled();

    void cleanup();
}
