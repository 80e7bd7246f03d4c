package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;

/**
 * The signed-in user's profile.
 */
public interface MyProfileInteractor extends Interactor {

    UserObject getCurrentUser();

    void logout(Interactor.Callback<Void> callback);
}
