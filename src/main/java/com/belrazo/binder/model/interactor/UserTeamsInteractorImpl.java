/*
 * Keeps the signed-in user's teams as UserTeam instances in a map keyed by id, and listens to the
 * core engine for changes. subscribe rebuilds that map from the parentless team objects that list
 * the user, registers the listener once and hands back a copy. Engine events then sort team
 * objects into created, updated or deleted, by whether they list the user and whether they were
 * already delivered, and report them to the OnUserTeamCallback. Instances stay in the map across
 * events, so callers see the same objects. cleanup drops the listener and the callback but not the
 * map.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's teams, kept by the core engine as objects without a parent that list their members.
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor, MxBinderSdk.ObjectListener {

    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    /** The teams delivered so far, by team id. */
    private final Map<String, UserTeam> teams = new LinkedHashMap<>();
    private OnUserTeamCallback callback;
    /**
     * Guards against a second listener when subscribe runs again; cleanup resets it.
     */
    private boolean subscribed;

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(Interactor.Callback<Collection<UserTeam>> callback) {
        if (!sdk.isLoggedIn()) {
            callback.onError(MxBinderSdk.ERROR_UNAUTHORIZED, "no user is signed in");
            return;
        }
        // Cleared before the scan, so teams that no longer list the user drop out; isMine puts the
        // others back as new instances.
        teams.clear();
        for (String id : sdk.listChildren(null, MxBinderSdk.TYPE_TEAM)) {
            isMine(id);
        }
        if (!subscribed) {
            sdk.addListener(null, this);
            subscribed = true;
        }
        // A copy, so later changes to the map leave the list that was handed out as it was, though
        // the team instances are shared.
        callback.onCompleted(new ArrayList<>(teams.values()));
    }

    @Override
    public void createTeam(String name, List<String> emails, Interactor.Callback<UserTeam> callback) {
        String userId = sdk.getCurrentUserId();
        // A missing user gives an unauthorized error, and a blank or whitespace-only name a
        // bad-request error.
        if (userId == null || name == null || name.trim().isEmpty()) {
            callback.onError(userId == null ? MxBinderSdk.ERROR_UNAUTHORIZED : MxBinderSdk.ERROR_BAD_REQUEST,
                    "cannot create the team");
            return;
        }
        // The owner comes first; emails that resolve to a user already listed, including the
        // owner, are skipped.
        List<String> members = new ArrayList<>();
        members.add(userId);
        for (String email : emails) {
            String member = MyProfileInteractorImpl.userOfEmail(email);
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        Map<String, Object> team = new HashMap<>();
        team.put("name", name.trim());
        team.put("type", 0);
        team.put("owner_id", userId);
        team.put("members", members);
        // The returned instance is not put into the map; when the engine later reports the new
        // team, it is delivered through onTeamsCreated as a different instance.
        callback.onCompleted(newTeam(sdk.createObject(MxBinderSdk.TYPE_TEAM, null, team)));
    }

    @Override
    public void cleanup() {
        sdk.removeListener(null, this);
        // The map is kept; the next subscribe clears it.
        subscribed = false;
        callback = null;
    }

    @Override
    public void onObjectsCreated(List<String> ids) {
        // Created objects go through the update path, which reports a team the user belongs to and
        // has not been given yet as created.
        onObjectsUpdated(ids);
    }

    /** A team that now lists the user is created for it, one that no longer does is deleted. */
    @Override
    public void onObjectsUpdated(List<String> ids) {
        List<UserTeam> created = new ArrayList<>();
        List<UserTeam> updated = new ArrayList<>();
        List<UserTeam> deleted = new ArrayList<>();
        for (String id : ids) {
            // Read before isMine, which puts the team into the map; reading it afterwards would
            // make every new team look known.
            UserTeam known = teams.get(id);
            if (!MxBinderSdk.TYPE_TEAM.equals(sdk.getType(id))) {
                continue;
            } else if (!isMine(id)) {
                // A team that no longer lists the user leaves the map and is reported as deleted
                // only if it had been delivered.
                addIfKnown(deleted, teams.remove(id));
            } else if (known == null) {
                created.add(teams.get(id));
            } else {
                updated.add(known);
            }
        }
        notify(created, updated, deleted);
    }

    @Override
    public void onObjectsDeleted(List<String> ids) {
        List<UserTeam> deleted = new ArrayList<>();
        for (String id : ids) {
            // Type is not checked here; any id held in the map is removed and reported.
            addIfKnown(deleted, teams.remove(id));
        }
        notify(new ArrayList<UserTeam>(), new ArrayList<UserTeam>(), deleted);
    }

    /** Whether the team lists the signed-in user; a team that does is kept among the delivered ones. */
    private boolean isMine(String teamId) {
        // A delivered team is reused, so callers' references stay current, and membership is
        // checked against whoever is signed in at the time of the call.
        UserTeam team = teams.containsKey(teamId) ? teams.get(teamId) : newTeam(teamId);
        if (!team.getMemberIds().contains(sdk.getCurrentUserId())) {
            return false;
        }
        teams.put(teamId, team);
        return true;
    }

    private UserTeam newTeam(String teamId) {
        return EntityBase.wrap(sdk.getCurrentUserId(), teamId, UserTeam.class);
    }

    private static void addIfKnown(List<UserTeam> list, UserTeam team) {
        if (team != null) {
            list.add(team);
        }
    }

    /**
     * Reports in the order created, updated, deleted, skips empty lists, and does nothing while no
     * callback is set.
     */
    private void notify(List<UserTeam> created, List<UserTeam> updated, List<UserTeam> deleted) {
        if (callback == null) {
            return;
        }
        if (!created.isEmpty()) {
            callback.onTeamsCreated(created);
        }
        if (!updated.isEmpty()) {
            callback.onTeamsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            callback.onTeamsDeleted(deleted);
        }
    }
}
