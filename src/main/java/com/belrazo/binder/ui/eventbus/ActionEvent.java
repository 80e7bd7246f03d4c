package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * A user action posted on the app's bus: its id, the object it came from or is about, a tag and arguments.
 */
public class ActionEvent {

    private final Object source;
    private final int id;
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
