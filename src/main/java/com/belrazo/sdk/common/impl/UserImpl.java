package com.belrazo.sdk.common.impl;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.model.User;

/**
 * A user (or a chat's member) as the SDK hands it out, kept as the ids of the model entry it was made from.
 */
public class UserImpl implements User, ChatMember {
    private final String objectId;
    private final String id;

    public UserImpl(SessionRoster roster) {
        this(roster.getObjectId(), roster.getId());
    }

    public UserImpl(BinderMember member) {
        this(member.getObjectId(), member.getId());
    }

    private UserImpl(String objectId, String id) {
        this.objectId = objectId;
        this.id = id;
    }

    /** The user's full name: the entry it was made from (a member or a roster entry) names the user. */
    public String getName() {
        return EntityBase.wrap(objectId, id, BinderMember.class).getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(id);
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            String objectId = in.readString();
            String id = in.readString();
            return new UserImpl(objectId, id);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
