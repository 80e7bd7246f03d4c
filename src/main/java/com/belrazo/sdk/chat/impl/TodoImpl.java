package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.sdk.chat.model.Todo;

/**
 * A to-do in a chat, over the chat's to-do it stands for.
 */
public class TodoImpl implements Todo {
    private final AbsTodo todo;

    public TodoImpl(AbsTodo todo) {
        this.todo = todo;
    }

    public AbsTodo getTodo() {
        return todo;
    }
}
