package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.meetsdk.MxMeetSdk;

/**
 * A participant of a meet session: the object id is the meet's (its session key), the id the participant's user.
 */
public class SessionRoster extends UserObject {

    public boolean isMyself() {
        String me = SdkFactory.getBinderSdk().getCurrentUserId();
        return me != null && me.equals(mId);
    }

    /** Whether the participant has left the meet (or the meet no longer runs). */
    public boolean hasLeft() {
        int state = MxMeetSdk.getInstance().getState(mObjectId, mId);
        return state == 0 || state == MxMeetSdk.LEFT;
    }
}
