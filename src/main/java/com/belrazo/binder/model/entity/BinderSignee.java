package com.belrazo.binder.model.entity;

/**
 * One signee of a signature file (an object of type "signee": "actor" member id, "is_completed").
 */
public class BinderSignee extends EntityBase {

    public static final String TYPE = "signee";

    public BinderMember getActor() {
        return getEntity("actor", BinderMember.class);
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }
}
