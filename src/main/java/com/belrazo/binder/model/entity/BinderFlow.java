package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

/**
 * A flow of a binder (a thread of replies on an item): the object id is the binder's, the id the flow's (an object
 * of type "flow"). "base_object" is the item it is about, "base_object_type" its kind (10 comment, 50 signature,
 * 60 meet, 70 file, 80 transaction).
 */
public class BinderFlow extends AbsTodo {

    public static final String TYPE = "flow";

    public int getBaseObjectType() {
        return getInt("base_object_type");
    }

    /** The item the flow is about, as a handle of its kind (a meet as the user's UserBinder), or null. */
    public EntityBase getBaseObject() {
        Object id = get("base_object");
        if (id == null) {
            return null;
        }
        String type = SdkFactory.getBinderSdk().getType(id.toString());
        if (MxBinderSdk.TYPE_BINDER.equals(type)) {
            return wrap(SdkFactory.getBinderSdk().getCurrentUserId(), id.toString(), UserBinder.class);
        }
        Class<? extends EntityBase> kind = BinderTodo.TYPE.equals(type) ? BinderTodo.class
                : SignatureFile.TYPE.equals(type) ? SignatureFile.class
                : BinderFile.TYPE.equals(type) ? BinderFile.class
                : BinderTransaction.TYPE.equals(type) ? BinderTransaction.class
                : BinderComment.class;
        return wrap(mObjectId, id.toString(), kind);
    }

    /** Marked as a to-do. */
    public boolean hasTodoFlag() {
        return getBoolean("todo_flag");
    }

    public int getChecklistCount() {
        return getInt("checklist_count");
    }

    public boolean isBookmarked() {
        return getBoolean("is_bookmarked");
    }
}
