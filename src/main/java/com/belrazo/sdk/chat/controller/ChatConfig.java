package com.belrazo.sdk.chat.controller;

import android.view.View;

import java.util.List;

/**
 * The host app's settings for a chat screen.
 */
public class ChatConfig {

    private boolean todoEnabled = true;
    private boolean locationEnabled;
    private List<AddFileEntry> extraAddFileEntries;

    /** To-dos can be made in the chat (on by default). */
    public boolean isTodoEnabled() {
        return todoEnabled;
    }

    public void setTodoEnabled(boolean enabled) {
        todoEnabled = enabled;
    }

    /** The user's location can be shared in the chat (off by default). */
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    /** The host's own entries of the add-file panel, shown after the SDK's; null: none. */
    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<AddFileEntry> entries) {
        extraAddFileEntries = entries;
    }

    /**
     * An entry the host adds to the add-file panel: its label, its icon and what a tap on it does.
     */
    public static class AddFileEntry {
        private final int labelStringRes;
        private final int iconDrawableRes;
        private final View.OnClickListener onClickListener;

        public AddFileEntry(int labelStringRes, int iconDrawableRes, View.OnClickListener onClickListener) {
            this.labelStringRes = labelStringRes;
            this.iconDrawableRes = iconDrawableRes;
            this.onClickListener = onClickListener;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }
}
