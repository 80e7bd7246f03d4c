package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * The host app's settings for a meeting screen.
 */
public class MeetSessionConfig {

    private boolean locationEnabled;
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    /** The user's location can be shared in the meet (off by default). */
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    /** The host's own entries of the meet's add-file panel, shown after the SDK's; null: none. */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<ChatConfig.AddFileEntry> entries) {
        extraAddFileEntries = entries;
    }
}
