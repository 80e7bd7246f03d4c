package com.belrazo.core.webapp;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a page which native call stands behind each name it knows; exposed to the page under getObjectName().
 */
public class JavaScriptInterfaceMap {

    private static final String OBJECT_NAME = "android_object_javaScriptInterfaceMap";

    private final JSONObject map = new JSONObject();

    /** Maps a name to the native target ("object.method") with its fixed arguments (null for none). */
    public void add(String name, String target, JSONObject args) throws JSONException {
        map.put(name, new JSONObject().put("target", target).put("args", args));
    }

    public String getObjectName() {
        return OBJECT_NAME;
    }

    /** The map as JSON text: {name: {"target": .., "args": ..}}; the page reads it. */
    @JavascriptInterface
    public String getMap() {
        return map.toString();
    }
}
