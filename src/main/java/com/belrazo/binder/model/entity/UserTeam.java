package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A team as the signed-in user sees it: the object id is the user's, the id the team's.
 */
public class UserTeam extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public int getType() {
        return getInt("type");
    }

    public boolean isOwner() {
        return getString("owner_id").equals(mObjectId);
    }

    public int getMemberCount() {
        return getMemberIds().size();
    }

    public List<TeamMember> getMembers() {
        List<TeamMember> members = new ArrayList<>();
        for (String userId : getMemberIds()) {
            members.add(new TeamMember(mId, userId));
        }
        return members;
    }

    /** The ids of the team's users. */
    @SuppressWarnings("unchecked")
    public List<String> getMemberIds() {
        Object members = SdkFactory.getBinderSdk().getProperty(mId, "members");
        return members instanceof List ? (List<String>) members : new ArrayList<String>();
    }
}
