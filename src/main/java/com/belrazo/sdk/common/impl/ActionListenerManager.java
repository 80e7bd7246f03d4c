package com.belrazo.sdk.common.impl;

import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of SDK objects (controllers) by an id (a chat or meet id) and a key, so the
 * screens can find the controller the host app set up for them.
 */
public class ActionListenerManager {
    private static final String TAG = "ActionListenerManager";
    private static final ActionListenerManager instance = new ActionListenerManager();

    private final Map<String, Map<String, Object>> objects = new HashMap<>();

    private ActionListenerManager() {
    }

    public static ActionListenerManager getInstance() {
        return instance;
    }

    /**
     * The object registered under the id and key, or null (always null for a null id).
     */
    public synchronized Object getObject(String id, String key) {
        if (id == null) {
            return null;
        }
        Map<String, Object> byKey = objects.get(id);
        return byKey == null ? null : byKey.get(key);
    }

    /**
     * Registers the object under the id and key, replacing any earlier one. Nothing can be
     * looked up under a null id, so a null id registers nothing.
     */
    public synchronized void putObject(String id, String key, Object value) {
        if (id == null) {
            Log.w(TAG, "putObject: no id for key {}, not registered", key);
            return;
        }
        Map<String, Object> byKey = objects.get(id);
        if (byKey == null) {
            byKey = new HashMap<>();
            objects.put(id, byKey);
        }
        byKey.put(key, value);
    }

    public synchronized void removeObject(String id, String key) {
        Map<String, Object> byKey = id == null ? null : objects.get(id);
        if (byKey == null) {
            return;
        }
        byKey.remove(key);
        if (byKey.isEmpty()) {
            objects.remove(id);
        }
    }

    /**
     * Drops every registration.
     */
    public synchronized void clear() {
        objects.clear();
    }
}
