package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The markdown a user types and the BBCode the chat shows it with.
 */
public final class BBCodeMaps {

    private static final Map<String, String> FILTER_MAP = new LinkedHashMap<>();

    static {
        FILTER_MAP.put("\\*\\*(.+?)\\*\\*", "[b]$1[/b]");
        FILTER_MAP.put("\\*([^*\\s][^*]*?)\\*", "[i]$1[/i]");
        FILTER_MAP.put("~~(.+?)~~", "[s]$1[/s]");
        FILTER_MAP.put("`([^`]+)`", "[code]$1[/code]");
    }

    private BBCodeMaps() {
    }

    /** Regular expressions of markdown, in the order to apply them, each with its BBCode replacement. */
    public static Map<String, String> getFilterMap() {
        return Collections.unmodifiableMap(FILTER_MAP);
    }
}
