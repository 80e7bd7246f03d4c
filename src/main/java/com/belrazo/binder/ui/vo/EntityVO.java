package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * The ids of an entity, to hand it to a screen through its arguments.
 */
@Parcel
public class EntityVO {

    String objectId;
    String itemId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
