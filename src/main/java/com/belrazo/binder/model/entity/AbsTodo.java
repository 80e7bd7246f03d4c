/*
 * Each getter reads one property of the to-do by key through EntityBase, and the assignee comes
 * back as a BinderMember.
 */
package com.belrazo.binder.model.entity;

/**
 * Base of the to-do items of a binder.
 */
public abstract class AbsTodo extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }

    public long getDueDate() {
        return getLong("due_date");
    }

    public BinderMember getAssignee() {
        return getEntity("assignee", BinderMember.class);
    }

    public boolean isMarked() {
        return getBoolean("is_marked");
    }

    /**
     * Returns the object id, which is the binder's, not the to-do's own id.
     */
    public String getBinderId() {
        return mObjectId;
    }
}
