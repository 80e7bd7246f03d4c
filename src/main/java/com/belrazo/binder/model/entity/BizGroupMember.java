package com.belrazo.binder.model.entity;

/**
 * A member of the signed-in user's org: the object id is the org's, the id the member's.
 */
public class BizGroupMember extends UserObject {
}
