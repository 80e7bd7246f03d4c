package com.belrazo.binder.model.entity;

/**
 * A contact of the signed-in user: the object id is the signed-in user's, the id the contact's.
 */
public class UserContact extends UserObject {
}
