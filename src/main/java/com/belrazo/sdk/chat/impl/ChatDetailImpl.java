package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.ChatDetail;

/**
 * The details of a chat the server holds, over the user's binder.
 */
public class ChatDetailImpl implements ChatDetail {

    private final UserBinder userBinder;

    public ChatDetailImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}
