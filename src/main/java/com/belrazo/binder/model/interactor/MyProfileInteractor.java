package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

/**
 * The signed-in user's profile.
 */
public interface MyProfileInteractor extends Interactor {

    UserObject getCurrentUser();

    /** Creates the signed-in user's personal room: a binder the user owns, with the topic. */
    void createPersonalRoom(Interactor.Callback<UserBinder> callback, String topic);

    void logout(Interactor.Callback<Void> callback);
}
