/*
 * Loads the user's teams through a UserTeamsInteractor and passes them to the attached
 * ContactsView. It forwards the interactor's later create, delete and update callbacks as view
 * notifications, copying each Collection<UserTeam> into a List<EntityBase>. Invitee changes go out
 * on the shared event bus as ActionEvents, and incoming events with id 104 are relayed to the
 * view. Calls must come in order: initialize, then onViewCreate, then onViewDestroy to drop the
 * view, then cleanup to release the interactor and leave the bus.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TeamsPresenterImpl implements UserTeamsInteractor.OnUserTeamCallback, TeamsPresenter {

    private final static String TAG = TeamsPresenterImpl.class.getSimpleName();

    /**
     * Null before onViewCreate and after onViewDestroy; every callback checks it, so results
     * arriving while no view is attached are discarded.
     */
    private ContactsView contactsView;
    private UserTeamsInteractor interactor;

    @Override
    public void initialize(Void data) {
        // Registration lets onSubscribeEvent receive bus events; cleanup undoes it.
        BusProvider.getInstance().register(this);

        interactor = new UserTeamsInteractorImpl();
        // After this call, the interactor pushes team creations, deletions and updates to this
        // object.
        interactor.setOnUserTeamCallback(this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ContactsView view) {
        this.contactsView = view;

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (contactsView != null) {
            // The progress indicator stays up until the subscribe callback hides it, on success or
            // on error.
            contactsView.showProgress();
        }

        // The callback reads contactsView when the result arrives, not when subscribing, so a view
        // detached in between gets nothing.
        interactor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> response) {
                onTeamsLoaded(response);
            }

            public void onTeamsLoaded(Collection<UserTeam> response) {
                if (contactsView != null) {
                    List<EntityBase> teams = new ArrayList<>();
                    // Copied because the view takes List<EntityBase>, to which a
                    // Collection<UserTeam> cannot be assigned.
                    teams.addAll(response);
                    contactsView.hideProgress();
                    contactsView.setListItems(teams);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (contactsView != null) {
                    contactsView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        this.contactsView = null;
    }

    @Override
    public void onTeamsCreated(Collection<UserTeam> userTeams) {
        Log.i(TAG, "onTeamsCreated()");
        if (contactsView != null) {
            List<EntityBase> teams = new ArrayList<>();
            teams.addAll(userTeams);
            // Delivered as an addition, so the fragment appends, sorts, filters and scrolls to the
            // first new team.
            contactsView.notifyItemsAdded(teams);
        }
    }

    @Override
    public void onTeamsDeleted(Collection<UserTeam> userTeams) {
        Log.i(TAG, "onTeamsDeleted()");
        if (contactsView != null) {
            List<EntityBase> teams = new ArrayList<>();
            teams.addAll(userTeams);
            contactsView.notifyItemsDeleted(teams);
        }
    }

    @Override
    public void onTeamsUpdated(Collection<UserTeam> userTeams) {
        Log.i(TAG, "onTeamsUpdated()");
        if (contactsView != null) {
            List<EntityBase> teams = new ArrayList<>();
            teams.addAll(userTeams);
            contactsView.notifyItemsUpdated(teams);
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        // Event id 102 marks an added invitee and 103 a removed one; listeners on the bus tell
        // them apart by id.
        ActionEvent evt = new ActionEvent(item, 102);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, 103);
        BusProvider.getInstance().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case 104:
                ContactInfo contact = (ContactInfo<?>) event.getSource();
                if (contactsView != null) {
                    contactsView.onInviteeStateChanged(contact);
                }
                break;
        }
    }

}
