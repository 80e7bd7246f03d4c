package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the SDK classes that work on a user's binder.
 */
public class UserBinderUtils {

    private UserBinderUtils() {
    }

    /**
     * Loads the binder into the interactor and hands on the result, or the interactor's error code
     * and message unchanged.
     */
    public static void loadBinder(BinderInteractor binderInteractor, String binderId,
                                  final ApiCallback<BinderObject> callback) {
        binderInteractor.loadBinder(binderId, new Interactor.Callback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /** One chat per binder, in the same order. */
    public static List<Chat> convertUserBinders2Chats(List<UserBinder> binders) {
        List<Chat> chats = new ArrayList<>();
        for (UserBinder binder : binders) {
            chats.add(new ChatImpl(binder));
        }
        return chats;
    }

    /** The binder of each chat, in the same order. */
    public static List<UserBinder> convertChats2UserBinders(List<Chat> chats) {
        List<UserBinder> binders = new ArrayList<>();
        for (Chat chat : chats) {
            binders.add(((ChatImpl) chat).getUserBinder());
        }
        return binders;
    }
}
