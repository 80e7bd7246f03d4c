package com.belrazo;

import java.util.HashMap;
import java.util.Map;

/**
 * What the tests share: the property maps they hand the server stand-in.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** A map of the keys and values given in turn. */
    public static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
