package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

/**
 * A handle on an item of the core store: the object that contains it and its own id. Getters read the live
 * properties, so an entity never goes stale.
 */
public class EntityBase {

    protected String mObjectId;
    protected String mId;

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    protected String getString(String key) {
        Object value = SdkFactory.getBinderSdk().getProperty(mId, key);
        return value == null ? "" : value.toString();
    }

    protected long getLong(String key) {
        Object value = SdkFactory.getBinderSdk().getProperty(mId, key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    protected boolean getBoolean(String key) {
        return Boolean.TRUE.equals(SdkFactory.getBinderSdk().getProperty(mId, key));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityBase other = (EntityBase) o;
        return equal(mObjectId, other.mObjectId) && equal(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return 31 * (mObjectId == null ? 0 : mObjectId.hashCode()) + (mId == null ? 0 : mId.hashCode());
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
