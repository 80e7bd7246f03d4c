package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hears the children of one parent in the core store, sorted by type. It remembers the type of each child it has
 * seen, so a deleted child (gone from the store) is still told apart.
 */
abstract class ChildrenListener implements MxBinderSdk.ObjectListener {

    static final int CREATED = 0;
    static final int UPDATED = 1;
    static final int DELETED = 2;

    private final Map<String, String> types = new HashMap<>();
    private String parentId;

    /** Hears what changes among the children of the parent from now on. */
    void start(String parentId) {
        stop();
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String id : sdk.listChildren(parentId, null)) {
            types.put(id, sdk.getType(id));
        }
        this.parentId = parentId;
        sdk.addListener(parentId, this);
    }

    void stop() {
        if (parentId != null) {
            SdkFactory.getBinderSdk().removeListener(parentId, this);
            parentId = null;
        }
        types.clear();
    }

    /** Children of one type were created, updated or deleted. */
    abstract void onChildrenChanged(String type, int change, List<String> ids);

    @Override
    public void onObjectsCreated(List<String> ids) {
        dispatch(ids, CREATED);
    }

    @Override
    public void onObjectsUpdated(List<String> ids) {
        dispatch(ids, UPDATED);
    }

    @Override
    public void onObjectsDeleted(List<String> ids) {
        dispatch(ids, DELETED);
    }

    private void dispatch(List<String> ids, int change) {
        Map<String, List<String>> byType = new LinkedHashMap<>();
        for (String id : ids) {
            String type = change == DELETED ? types.remove(id) : SdkFactory.getBinderSdk().getType(id);
            if (type == null) {
                continue;
            }
            if (change != DELETED) {
                types.put(id, type);
            }
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList<String>());
            }
            byType.get(type).add(id);
        }
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            onChildrenChanged(e.getKey(), change, e.getValue());
        }
    }
}
