package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder: the object id is the binder's, the id the to-do's (an object of type "todo" under the
 * binder: "name", "description", "is_completed", "due_date", "assignee"; its comments and references are its
 * children).
 */
public class BinderTodo extends AbsTodo {

    public static final String TYPE = "todo";

    public String getDescription() {
        return getString("description");
    }
}
