package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /** Hears how a download of a resource goes. */
    public interface OnDownloadListener {
        void onComplete(String requestId, String result);

        void onError(String requestId, int error, String errorMessage);

        void onProgressUpdate(String requestId, long current, long max);
    }

    /** A property of this item, or null. */
    protected Object get(String key) {
        return SdkFactory.getBinderSdk().getProperty(mId, key);
    }

    protected int getInt(String key) {
        return (int) getLong(key);
    }

    /** Whether the item is gone from the store (deleted on the server). */
    public boolean isDeleted() {
        return !SdkFactory.getBinderSdk().exists(mId);
    }

    /** The item whose id the property holds, as a handle in the same object, or null. */
    protected <T extends EntityBase> T getEntity(String key, Class<T> type) {
        Object id = get(key);
        return id == null ? null : wrap(mObjectId, id.toString(), type);
    }

    /** The items whose ids the property (a list) holds, in its order; empty when it holds none. */
    protected <T extends EntityBase> List<T> getEntities(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        Object ids = get(key);
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                list.add(wrap(mObjectId, id.toString(), type));
            }
        }
        return list;
    }

    /** A handle of the given type on an item of an object. */
    public static <T extends EntityBase> T wrap(String objectId, String id, Class<T> type) {
        try {
            T entity = type.newInstance();
            entity.setObjectId(objectId);
            entity.setId(id);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /** Handles of the given type on items of an object, in the order of the ids, in a new list. */
    public static <T extends EntityBase> List<T> wrapAll(String objectId, Collection<String> ids, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (String id : ids) {
            list.add(wrap(objectId, id, type));
        }
        return list;
    }

    protected String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    protected long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    protected boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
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
