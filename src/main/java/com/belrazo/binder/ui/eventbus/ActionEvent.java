package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * An action one screen tells others about on the bus: its id, the object it is about, a tag and arguments.
 */
public class ActionEvent {

    private final int id;
    private final Object source;
    private Object tag;
    private Bundle arguments;

    public ActionEvent(int id) {
        this(null, id);
    }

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

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
