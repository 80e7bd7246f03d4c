/*
 * Declares what chat code asks about a binder: its id, owner, external and write flags, and
 * per-feed description, content text and annotation checks.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

public interface BinderChatProvider {
    String getBinderId();
    boolean isExternal();
    boolean isOwner();
    boolean canWrite();
    String getBinderDescription(BinderFeed feed);
    String getFeedContentText(BinderFeed feed);
    boolean canAnnotate(BinderFeed feed);
}
