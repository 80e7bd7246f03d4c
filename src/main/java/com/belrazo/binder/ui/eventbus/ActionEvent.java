package com.belrazo.binder.ui.eventbus;

/**
 * An action one screen tells others of: its id and the object it is about.
 */
public class ActionEvent {

    private final Object source;
    private final int id;

    public ActionEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }
}
