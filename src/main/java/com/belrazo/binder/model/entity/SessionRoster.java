package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

/**
 * A participant of a meet session: the id is the roster entry's, its "user_id" the participant's.
 */
public class SessionRoster extends EntityBase {

    public boolean isMyself() {
        String me = SdkFactory.getBinderSdk().getCurrentUserId();
        return me != null && me.equals(getString("user_id"));
    }
}
