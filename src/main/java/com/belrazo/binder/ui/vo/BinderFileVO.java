package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;

import org.parceler.Parcel;

/**
 * The ids of a {@link BinderFile}, to hand a file to a screen through its arguments.
 */
@Parcel
public class BinderFileVO {

    public String objectId;
    public String itemId;

    public BinderFileVO() {
    }

    public void copyFrom(BinderFile file) {
        objectId = file.getObjectId();
        itemId = file.getId();
    }

    public BinderFile toBinderFile() {
        BinderFile file = new BinderFile();
        file.setObjectId(objectId);
        file.setId(itemId);
        return file;
    }
}
