package com.belrazo.isdk.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in (not the real core engine's class) for a JSON answer of the server: key lookups on its top-level
 * object.
 */
public class JsonResponseData {

    private final JsonObject json;

    /** Reads the answer from its JSON text, which must be an object. */
    public JsonResponseData(String jsonText) {
        json = new JsonParser().parse(jsonText).getAsJsonObject();
    }

    /** Whether the object has the key with a non-null value. */
    public boolean hasKey(String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull();
    }

    /** The value of the key as an int, or 0 when the key is missing. */
    public int intValueWithKey(String key) {
        return hasKey(key) ? json.get(key).getAsInt() : 0;
    }

    /** The value of the key as a string, or null when the key is missing. */
    public String stringValueWithKey(String key) {
        return hasKey(key) ? json.get(key).getAsString() : null;
    }
}
