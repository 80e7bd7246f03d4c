package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder (a chat, a meet) as the server holds it. The object id is the binder's id (the id may be left unset).
 */
public class BinderObject extends EntityBase {

    @Override
    protected Object get(String key) {
        return SdkFactory.getBinderSdk().getProperty(mObjectId, key);
    }

    public String getName() {
        return getString("topic");
    }

    public String getDescription() {
        return getString("description");
    }

    public boolean isConversation() {
        return getBoolean("is_conversation");
    }

    public List<BinderMember> getMembers() {
        return members(mObjectId);
    }

    public int getMemberCount() {
        return getMembers().size();
    }

    /** The member with owner access, or null. */
    public BinderMember getOwner() {
        for (BinderMember member : getMembers()) {
            if (member.isOwner()) {
                return member;
            }
        }
        return null;
    }

    /** The signed-in user's member, or null when the user is not in the binder. */
    public BinderMember getMyselfInBinder() {
        return myself(mObjectId);
    }

    /** The signed-in user's member in the team (a binder named by "team_id") the binder belongs to, or null. */
    public BinderMember getMyselfInTeam() {
        Object teamId = get("team_id");
        return teamId == null ? null : myself(teamId.toString());
    }

    /** The signed-in user's access type (300 owner, 200 editor, 100 viewer), 0 when not a member. */
    public int getAccessType() {
        BinderMember me = getMyselfInBinder();
        return me == null ? 0 : me.getAccessType();
    }

    public boolean canWrite() {
        return getAccessType() >= BinderMember.ACCESS_EDITOR;
    }

    /** Invite requests (feeds of type 1100) still waiting for approval (status 10). */
    public int getPendingInvitesCount() {
        int count = 0;
        for (String id : SdkFactory.getBinderSdk().listChildren(mObjectId, BinderFeed.TYPE_FEED)) {
            BinderFeed feed = wrap(mObjectId, id, BinderFeed.class);
            if (feed.getType() == 1100 && feed.getStatus() == 10) {
                count++;
            }
        }
        return count;
    }

    static List<BinderMember> members(String binderId) {
        List<BinderMember> list = new ArrayList<>();
        for (String id : SdkFactory.getBinderSdk().listChildren(binderId, MxBinderSdk.TYPE_MEMBER)) {
            list.add(wrap(binderId, id, BinderMember.class));
        }
        return list;
    }

    static BinderMember myself(String binderId) {
        for (BinderMember member : members(binderId)) {
            if (member.isMyself()) {
                return member;
            }
        }
        return null;
    }
}
