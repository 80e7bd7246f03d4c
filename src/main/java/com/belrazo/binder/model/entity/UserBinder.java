package com.belrazo.binder.model.entity;

/**
 * A binder as the signed-in user sees it: the object id is the user's, the id the binder's.
 */
public class UserBinder extends EntityBase {

    public String getBinderId() {
        return mId;
    }

    public String getTopic() {
        return getString("topic");
    }
}
