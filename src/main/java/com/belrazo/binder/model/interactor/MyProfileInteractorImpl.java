package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.HashMap;
import java.util.Map;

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

    /** The room is a binder whose "owner_id" is the signed-in user; the callback may be null. */
    @Override
    public void createPersonalRoom(Interactor.Callback<UserBinder> callback, String topic) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String userId = sdk.getCurrentUserId();
        if (userId == null) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_UNAUTHORIZED, "no user is signed in");
            }
            return;
        }
        Map<String, Object> room = new HashMap<>();
        room.put("topic", topic);
        room.put("owner_id", userId);
        UserBinder binder = new UserBinder();
        binder.setObjectId(userId);
        binder.setId(sdk.createObject(MxBinderSdk.TYPE_BINDER, null, room));
        if (callback != null) {
            callback.onCompleted(binder);
        }
    }

    @Override
    public void logout(Interactor.Callback<Void> callback) {
        LoginInteractorImpl.answer(SdkFactory.getBinderSdk().logout(), callback);
    }
}
