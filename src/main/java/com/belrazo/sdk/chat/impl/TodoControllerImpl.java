/*
 * Wraps the single to-do it works on, held in a final field set at construction.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;

/**
 * Works on one to-do.
 */
public class TodoControllerImpl implements TodoController {
    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
    }
}
