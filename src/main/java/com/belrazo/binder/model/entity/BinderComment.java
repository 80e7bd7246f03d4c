package com.belrazo.binder.model.entity;

/**
 * The text of a message or a comment on a page, flow or to-do: the object id is the binder's, the id the comment's
 * (an object of type "comment"). "text" is what is shown, "rich_text" the markdown it was written in, "mentions"
 * the ids of the users it mentions; a voice message has a "media_path" and a "media_duration" (ms).
 */
public class BinderComment extends EntityBase {

    public static final String TYPE = "comment";

    public String getText() {
        return getString("text");
    }

    public String getRichText() {
        return getString("rich_text");
    }

    /** Edited since it was sent. */
    public boolean isModified() {
        return getBoolean("is_modified");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public BinderMember getCommenter() {
        return getEntity("commenter", BinderMember.class);
    }

    /** A voice comment. */
    public boolean hasMedia() {
        return get("media_path") != null;
    }

    public String getMediaPath() {
        return getString("media_path");
    }

    public long getMediaDuration() {
        return getLong("media_duration");
    }

    /** The page the comment is on, or null. */
    public BinderPage getPage() {
        return getEntity("page", BinderPage.class);
    }
}
