package com.belrazo.binder.ui.eventbus;

/**
 * An action one screen tells others of: its id and the object it is about.
 */
public class ActionEvent {

    private final Object source;
    private final int id;
    private Object tag;

    public ActionEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public ActionEvent(int id) {
        this(null, id);
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    /** A value the event carries besides its source. */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
