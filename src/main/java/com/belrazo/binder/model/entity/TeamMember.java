package com.belrazo.binder.model.entity;

/**
 * A user of a team: the object id is the team's, the id the user's.
 */
public class TeamMember extends UserObject {

    public TeamMember(String teamId, String userId) {
        setObjectId(teamId);
        setId(userId);
    }
}
