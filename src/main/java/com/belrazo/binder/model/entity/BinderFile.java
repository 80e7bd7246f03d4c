package com.belrazo.binder.model.entity;

/**
 * A file of a binder: the object id is the binder's, the id the file's.
 */
public class BinderFile extends EntityBase {
}
