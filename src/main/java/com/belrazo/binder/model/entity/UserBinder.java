package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collections;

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
            return BinderMember.ACCESS_OWNER;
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

    /** The binder itself. */
    public BinderObject getInnerBinder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(mId);
        binder.setId(mId);
        return binder;
    }

    public BinderMember getOwner() {
        return getInnerBinder().getOwner();
    }

    public boolean isOwner() {
        BinderMember me = BinderObject.myself(mId);
        return me != null && me.isOwner();
    }

    /** Shared with users outside the owner's organization. */
    public boolean isExternal() {
        return getBoolean("is_external");
    }

    /** The feeds of other members the user has not read: those after the user's member last read the binder. */
    public int getUnreadFeedCount() {
        long read = getLastAccessedTime();
        int count = 0;
        for (String id : SdkFactory.getBinderSdk().listChildren(mId, BinderFeed.TYPE_FEED)) {
            BinderFeed feed = wrap(mId, id, BinderFeed.class);
            if (feed.getTimestamp() > read && !feed.isSentFromMyself()) {
                count++;
            }
        }
        return count;
    }

    /** When the user last read the binder (ms), 0 when never. */
    public long getLastAccessedTime() {
        BinderMember me = BinderObject.myself(mId);
        return me == null ? 0 : me.getAccessedTime();
    }

    /** Marks every feed read: no unread feeds, and the user's member read it now. */
    public void markAsRead(Interactor.Callback<Void> callback) {
        BinderMember me = BinderObject.myself(mId);
        if (me == null) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "not a member of " + mId);
            }
            return;
        }
        SdkFactory.getBinderSdk().updateObject(mId, Collections.singletonMap("unread_feed_count", 0));
        SdkFactory.getBinderSdk().updateObject(me.getId(),
                Collections.singletonMap("accessed_time", System.currentTimeMillis()));
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** The meet's id, for a binder that is a meet. */
    public String getSessionKey() {
        return getString("session_key");
    }

    public boolean isMeetStarted() {
        return getBoolean("meet_started");
    }

    /** An audio call (not a video meet). */
    public boolean isUCMeet() {
        return getBoolean("is_uc_meet");
    }

    /** An audio call that ended with nobody but its caller ever in it. */
    public boolean isMissedCall() {
        return getBoolean("missed_call");
    }

    public String getAgenda() {
        return getString("agenda");
    }

    public String getMeetUrl() {
        return getString("meet_url");
    }

    public long getMeetStartTime() {
        return getLong("meet_start_time");
    }

    public long getScheduledStartTime() {
        return getLong("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return getLong("scheduled_end_time");
    }

    public long getMeetEndTime() {
        return getLong("meet_end_time");
    }

    /** The recurrence rule of a repeating meet, or empty. */
    public String getRRule() {
        return getString("rrule");
    }
}
