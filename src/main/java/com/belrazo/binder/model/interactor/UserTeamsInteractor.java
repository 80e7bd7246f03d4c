package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's teams: the current ones once, then each change the server makes, and new teams.
 */
public interface UserTeamsInteractor extends Interactor {

    /** Hears teams the user joins, teams that change and teams the user leaves or that are deleted. */
    interface OnUserTeamCallback {
        void onTeamsCreated(Collection<UserTeam> teams);

        void onTeamsDeleted(Collection<UserTeam> teams);

        void onTeamsUpdated(Collection<UserTeam> teams);
    }

    void setOnUserTeamCallback(OnUserTeamCallback callback);

    /** Answers the user's current teams, then tells the OnUserTeamCallback of changes, with the same instances. */
    void subscribe(Interactor.Callback<Collection<UserTeam>> callback);

    /** Creates a team the user owns, with the users the emails name as its other members. */
    void createTeam(String name, List<String> emails, Interactor.Callback<UserTeam> callback);

    void cleanup();
}
