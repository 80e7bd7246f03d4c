package com.belrazo.binder.model.entity;

/**
 * A comment placed at a point of a page (an object of type "position_comment"): "x" and "y" on the page, and the
 * position of the page in its file.
 */
public class BinderPositionComment extends BinderComment {

    public static final String TYPE = "position_comment";

    public int getPagePosition() {
        return getInt("page_position");
    }

    public float getX() {
        return getLong("x");
    }

    public float getY() {
        return getLong("y");
    }
}
