package com.belrazo.sdk.chat.controller;

import android.view.View;

import java.util.List;

/**
 * The host app's settings for a chat screen. A colour of 0 is not set: the screen keeps its own.
 */
public class ChatConfig {

    private int chatActorNameTextColor;
    private int systemMessageTextColor;
    private int incomingChatMessageTextColor;
    private int incomingChatMessageBackgroundColor;
    private int outgoingChatMessageTextColor;
    private int outgoingChatMessageBackgroundColor;
    private boolean shareFileEnabled = true;
    private boolean readReceiptEnabled = true;

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public void setChatActorNameTextColor(int color) {
        chatActorNameTextColor = color;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public void setSystemMessageTextColor(int color) {
        systemMessageTextColor = color;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(int color) {
        incomingChatMessageTextColor = color;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int color) {
        incomingChatMessageBackgroundColor = color;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(int color) {
        outgoingChatMessageTextColor = color;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int color) {
        outgoingChatMessageBackgroundColor = color;
    }

    /** Files of the chat may be shared to other apps (on by default). */
    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public void setShareFileEnabled(boolean enabled) {
        shareFileEnabled = enabled;
    }

    /** Messages show whether they were read (on by default). */
    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean enabled) {
        readReceiptEnabled = enabled;
    }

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
