package com.belrazo.sdk.common;

import com.belrazo.sdk.chat.model.Chat;

import java.util.List;

/**
 * Settings the host app gives the SDK's screens.
 */
public class ToolKit {

    /** Chooses which chats a screen offers. */
    public interface ChatsFilter {
        /** The chats to keep, or null to keep them all. */
        List<Chat> filter(List<Chat> chats);
    }

    private static ChatsFilter selectChatsFilter;

    /** The filter of the chats offered when the user picks a chat to copy or forward to; null for none. */
    public static ChatsFilter getSelectChatsFilter() {
        return selectChatsFilter;
    }

    public static void setSelectChatsFilter(ChatsFilter filter) {
        selectChatsFilter = filter;
    }
}
