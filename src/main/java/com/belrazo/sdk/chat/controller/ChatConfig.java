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
    private boolean favoriteEnabled = true;
    private boolean messageFeedMenuEnabled = true;
    private boolean downloadEnabled = true;
    private boolean emojiEnabled = true;
    private boolean addFileEnabled = true;
    private boolean voiceMessageEnabled = true;
    private int modifyExpireTime = 30 * 60 * 1000;
    private int deleteExpireTime = 30 * 60 * 1000;
    private int fileDeleteExpireTime = -1;
    private int chatBackgroundColor;
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;

    /** The message input: the default one (hold to talk in a dialog) or the classic one (a bar with a timer). */
    public enum InputLayout {
        STYLE_DEFAULT, STYLE_CLASSIC
    }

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

    /** Messages may be marked favourite (on by default). */
    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    public void setFavoriteEnabled(boolean enabled) {
        favoriteEnabled = enabled;
    }

    /** Text and voice messages have a long-press menu (on by default). */
    public boolean isMessageFeedMenuEnabled() {
        return messageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean enabled) {
        messageFeedMenuEnabled = enabled;
    }

    /** Files may be downloaded (on by default). */
    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
    }

    /** The input offers emoji (on by default). */
    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public void setEmojiEnabled(boolean enabled) {
        emojiEnabled = enabled;
    }

    /** The input offers to add files (on by default). */
    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean enabled) {
        addFileEnabled = enabled;
    }

    /** The input offers voice messages (on by default). */
    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean enabled) {
        voiceMessageEnabled = enabled;
    }

    /** How long after sending, in ms, a message may be edited; -1 is always (30 minutes by default). */
    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    public void setModifyExpireTime(int ms) {
        modifyExpireTime = ms;
    }

    /** How long after sending, in ms, a message may be deleted; -1 is always (30 minutes by default). */
    public int getDeleteExpireTime() {
        return deleteExpireTime;
    }

    public void setDeleteExpireTime(int ms) {
        deleteExpireTime = ms;
    }

    /** How long after adding, in ms, a file may be deleted; -1 is always (the default). */
    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    public void setFileDeleteExpireTime(int ms) {
        fileDeleteExpireTime = ms;
    }

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    public void setChatBackgroundColor(int color) {
        chatBackgroundColor = color;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public void setInputLayout(InputLayout layout) {
        inputLayout = layout;
    }
}
