package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Files and pages attached to a to-do or a transaction: the object id is the binder's, the id the reference's (an
 * object of type "reference" whose "files" lists the ids of the files and pages).
 */
public class BinderReference extends EntityBase {

    public static final String TYPE = "reference";

    /** The files and pages referred to, as BinderFile and BinderPage handles. */
    public List<EntityBase> getFiles() {
        List<EntityBase> items = new ArrayList<>();
        Object ids = get("files");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                boolean page = BinderPage.TYPE.equals(SdkFactory.getBinderSdk().getType(id.toString()));
                Class<? extends EntityBase> kind = page ? BinderPage.class : BinderFile.class;
                items.add(wrap(mObjectId, id.toString(), kind));
            }
        }
        return items;
    }
}
