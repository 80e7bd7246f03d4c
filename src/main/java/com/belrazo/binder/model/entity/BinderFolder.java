package com.belrazo.binder.model.entity;

/**
 * A folder of a binder: the object id is the binder's, the id the folder's.
 */
public class BinderFolder extends EntityBase {
}
