package com.belrazo.binder.model.entity;

/**
 * An annotation drawn on a page (an object of type "element" under the page).
 */
public class BinderPageElement extends EntityBase {

    public static final String TYPE = "element";
}
