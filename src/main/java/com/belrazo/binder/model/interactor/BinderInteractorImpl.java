package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;

/**
 * One binder, loaded from the core engine.
 */
public class BinderInteractorImpl implements BinderInteractor {

    private String binderId;

    @Override
    public void loadBinder(String binderId, Interactor.Callback<BinderObject> callback) {
        if (!MxBinderSdk.TYPE_BINDER.equals(SdkFactory.getBinderSdk().getType(binderId))) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            }
            return;
        }
        this.binderId = binderId;
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        binder.setId(binderId);
        if (callback != null) {
            callback.onCompleted(binder);
        }
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        return Boolean.TRUE.equals(SdkFactory.getBinderSdk().getProperty(binderId, "auto_recording"));
    }

    @Override
    public void cleanup() {
        binderId = null;
    }
}
