package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

/**
 * A binder as the signed-in user sees it: the object id is the user's, the id the binder's.
 */
public class UserBinder extends EntityBase {

    public String getBinderId() {
        return mId;
    }

    public String getTopic() {
        return getString("topic");
    }

    public String getName() {
        return getTopic();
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
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (mObjectId != null && mObjectId.equals(sdk.getProperty(mId, "owner_id"))) {
            return 300;
        }
        for (String member : sdk.listChildren(mId, MxBinderSdk.TYPE_MEMBER)) {
            if (mObjectId != null && mObjectId.equals(sdk.getProperty(member, "user_id"))) {
                Object type = sdk.getProperty(member, "access_type");
                return type instanceof Number ? ((Number) type).intValue() : 0;
            }
        }
        return 0;
    }
}
