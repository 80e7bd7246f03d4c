package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

/**
 * A member of a binder: the object id is the binder's, the id the member's (an object of type "member" under the
 * binder, whose "user_id" names the user). Member properties ("access_type": 300 owner, 200 editor, 100 viewer;
 * "is_delegate", "accessed_time", "is_team") are read from the member, the rest from the user.
 */
public class BinderMember extends UserObject {

    public static final int ACCESS_OWNER = 300;
    public static final int ACCESS_EDITOR = 200;
    public static final int ACCESS_VIEWER = 100;

    @Override
    protected Object get(String key) {
        Object value = super.get(key);
        return value != null ? value : SdkFactory.getBinderSdk().getProperty(getUserId(), key);
    }

    public String getUserId() {
        Object userId = super.get("user_id");
        return userId == null ? null : userId.toString();
    }

    /** 100 for a bot. */
    public int getLoginType() {
        return getInt("login_type");
    }

    public int getAccessType() {
        return getInt("access_type");
    }

    public boolean isOwner() {
        return getAccessType() == ACCESS_OWNER;
    }

    public boolean isEditor() {
        return getAccessType() == ACCESS_EDITOR;
    }

    public boolean isViewer() {
        return getAccessType() < ACCESS_EDITOR;
    }

    public boolean isDelegate() {
        return getBoolean("is_delegate");
    }

    public boolean isMyself() {
        String me = SdkFactory.getBinderSdk().getCurrentUserId();
        return me != null && me.equals(getUserId());
    }

    /** A team added to the binder as one member. */
    public boolean isTeam() {
        return getBoolean("is_team");
    }

    public boolean isOnline() {
        return getBoolean("is_online");
    }

    /** When the member last read the binder (ms). */
    public long getAccessedTime() {
        return getLong("accessed_time");
    }

    public String getPicture() {
        return getString("picture");
    }

    public String getPicture2x() {
        return getString("picture2x");
    }

    public long getPictureSequence() {
        return getLong("picture_sequence");
    }
}
