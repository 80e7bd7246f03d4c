package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * The ids of a {@link UserBinder}, to hand a binder to a screen through its arguments.
 */
@Parcel
public class UserBinderVO {

    public String objectId;
    public String itemId;

    public UserBinderVO() {
    }

    public void copyFrom(UserBinder binder) {
        objectId = binder.getObjectId();
        itemId = binder.getId();
    }

    public UserBinder toUserBinder() {
        UserBinder binder = new UserBinder();
        binder.setObjectId(objectId);
        binder.setId(itemId);
        return binder;
    }
}
