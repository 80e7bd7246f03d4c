/*
 * Holds an immutable pairing of a chat member with whether that member joined, was updated or
 * left. Neither argument is checked, and getChangedStatusStatus returns the status exactly as
 * passed.
 */
package com.belrazo.sdk.chat.model;

public class ChangedChatMemberInfo {
    private final ChangedStatus changedStatus;
    private final ChatMember chatMember;

    public enum ChangedStatus {
        JOINED,
        UPDATED,
        LEFT
    }

    public ChangedChatMemberInfo(ChangedStatus changedStatus, ChatMember chatMember) {
        this.changedStatus = changedStatus;
        this.chatMember = chatMember;
    }

    public ChangedStatus getChangedStatusStatus() {
        return changedStatus;
    }

    public ChatMember getChatMember() {
        return chatMember;
    }
}
