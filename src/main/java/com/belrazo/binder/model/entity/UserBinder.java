package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

/**
 * A binder as the signed-in user sees it: the object id is the user's, the id the binder's.
 */
public class UserBinder extends EntityBase {

    /** getStatus() of a binder the user is invited to and has not joined yet. */
    public static final int STATUS_INVITED = 1;

    public String getBinderId() {
        return mId;
    }

    public String getTopic() {
        return getString("topic");
    }

    public String getName() {
        return getTopic();
    }

    public int getUnreadFeedCount() {
        return (int) getLong("unread_feed_count");
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    public boolean isMeet() {
        return getBoolean("is_meet");
    }

    /** The user's status in the binder, its member object's "status": 0 a member, STATUS_INVITED invited. */
    public int getStatus() {
        return memberProperty("status");
    }

    /** The time of the binder's last feed, else of its creation: the timeline's sort key. */
    public long getTimestamp() {
        long lastFeed = getLong("last_feed_timestamp");
        return lastFeed != 0 ? lastFeed : getLong("created_time");
    }

    /** The local file of the binder's cover, "" when it has none. */
    public String getThumbnailPath() {
        return getString("cover");
    }

    /**
     * 300 for the binder's owner, else the "access_type" of the user's member object in the binder (200 editor,
     * 100 viewer), 0 when the user is no member.
     */
    public int getAccessType() {
        if (mObjectId != null && mObjectId.equals(SdkFactory.getBinderSdk().getProperty(mId, "owner_id"))) {
            return 300;
        }
        return memberProperty("access_type");
    }

    /** A number of the user's member object in the binder, 0 when the user is no member. */
    private int memberProperty(String key) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        for (String member : sdk.listChildren(mId, MxBinderSdk.TYPE_MEMBER)) {
            if (mObjectId != null && mObjectId.equals(sdk.getProperty(member, "user_id"))) {
                Object value = sdk.getProperty(member, key);
                return value instanceof Number ? ((Number) value).intValue() : 0;
            }
        }
        return 0;
    }
}
