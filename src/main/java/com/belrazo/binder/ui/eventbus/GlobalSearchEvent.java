package com.belrazo.binder.ui.eventbus;

/**
 * The keyword the user typed in the global search field.
 */
public class GlobalSearchEvent {

    private final String keyword;

    public GlobalSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
