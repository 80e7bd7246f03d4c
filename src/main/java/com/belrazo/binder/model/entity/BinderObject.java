package com.belrazo.binder.model.entity;

/**
 * A binder (a chat, a meet) as the server holds it.
 */
public class BinderObject extends EntityBase {
}
