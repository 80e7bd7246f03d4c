package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

import org.parceler.Parcel;

/**
 * The ids of a {@link BinderTodo}, to hand a todo to a screen through its arguments.
 */
@Parcel
public class BinderTodoVO {

    public String objectId;
    public String itemId;

    public BinderTodoVO() {
    }

    public void copyFrom(BinderTodo todo) {
        objectId = todo.getObjectId();
        itemId = todo.getId();
    }

    public BinderTodo toBinderTodo() {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId(objectId);
        todo.setId(itemId);
        return todo;
    }
}
