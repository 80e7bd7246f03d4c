package com.belrazo.sdk.chat.controller;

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
}
