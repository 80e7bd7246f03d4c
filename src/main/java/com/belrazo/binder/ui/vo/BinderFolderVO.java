package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

import org.parceler.Parcel;

/**
 * The ids of a {@link BinderFolder}, to hand a folder on through arguments and events.
 */
@Parcel
public class BinderFolderVO {

    public String objectId;
    public String itemId;

    public void copyFrom(BinderFolder folder) {
        objectId = folder.getObjectId();
        itemId = folder.getId();
    }

    public BinderFolder toBinderFolder() {
        BinderFolder folder = new BinderFolder();
        folder.setObjectId(objectId);
        folder.setId(itemId);
        return folder;
    }
}
