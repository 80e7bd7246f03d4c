package com.belrazo.binder.model.entity;

/**
 * A bot of a binder: a member whose user has login type 100.
 */
public class Bot extends BinderMember {
}
