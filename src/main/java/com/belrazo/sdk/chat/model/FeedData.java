/*
 * Immutable pairing of a chat with the id of one feed inside it; neither value is checked for
 * null.
 */
package com.belrazo.sdk.chat.model;

public class FeedData {
    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedID) {
        this.chat = chat;
        this.feedId = feedID;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedID() {
        return feedId;
    }
}
