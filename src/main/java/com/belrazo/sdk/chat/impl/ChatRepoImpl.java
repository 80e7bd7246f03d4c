/*
 * Fetches the linked user's chats: a fresh binders interactor is subscribed, the binders it hands
 * back are turned into chats for the caller, and its internal error codes become SDK codes and
 * messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

/**
 * The SDK's repository of the linked user's chats.
 */
public class ChatRepoImpl implements ChatRepo {

    @Override
    public void getChatList(final ApiCallback<List<Chat>> callback) {
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.subscribe(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                // The callback is used without a null check, so callers must always pass one.
                callback.onCompleted(UserBinderUtils.convertUserBinders2Chats(binders));
            }

            @Override
            public void onError(int errorCode, String message) {
                // Two steps: the internal code becomes an SDK code, and that code then picks the
                // message; an internal not-found error, for example, becomes code 4 with "Not
                // found".
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            }
        });
        interactor.cleanup();
    }
}
