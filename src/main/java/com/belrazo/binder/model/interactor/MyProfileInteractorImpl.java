package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;

/**
 * The signed-in user's profile, read from the core engine.
 */
public class MyProfileInteractorImpl implements MyProfileInteractor {

    private static final MyProfileInteractorImpl instance = new MyProfileInteractorImpl();

    public static MyProfileInteractorImpl getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    @Override
    public UserObject getCurrentUser() {
        String userId = SdkFactory.getBinderSdk().getCurrentUserId();
        if (userId == null) {
            return null;
        }
        UserObject user = new UserObject();
        user.setObjectId(userId);
        user.setId(userId);
        return user;
    }

    @Override
    public void logout(Interactor.Callback<Void> callback) {
        LoginInteractorImpl.answer(SdkFactory.getBinderSdk().logout(), callback);
    }
}
