/*
 * Runs a keyword search over contacts and teams, and over business contacts only for organization
 * members, then hands each result list to the attached view. A search starts either from a
 * GlobalSearchEvent on the bus or from onViewCreate replaying the stored keyword. initialize must
 * run first, since it creates the interactor and registers for events. Each callback checks that a
 * view is attached and that its keyword still matches the latest one, so answers for superseded
 * keywords, or answers that arrive after onViewDestroy, are dropped. It also turns a clicked
 * member's email or id into invitees for a new private chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Contacts search result list presenter
 */
public class ContactsResultPresenterImpl implements ContactsResultPresenter {
    private static final String TAG = ContactsResultPresenterImpl.class.getSimpleName();

    private ContactsResultView view;
    private GlobalSearchInteractor searchInteractor;
    /**
     * The latest keyword searched. It survives view destruction so that onViewCreate can re-run
     * it, and callbacks compare their own keyword against it.
     */
    private String keyword;

    @Override
    public void search(final String keyword) {
        if (view != null) {
            // Results are cleared only when a view is attached. With no view, the keyword is still
            // stored and the requests still run, but their answers are dropped.
            view.clearLastResults();
        }

        this.keyword = keyword;

        searchInteractor.searchContacts(this.keyword, new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> result) {
                onContactsLoaded(result);
            }

            // A failure of the contacts or teams request produces no call to the view.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            public void onContactsLoaded(List<UserContact> response) {
                // keyword here is the method parameter, not the field: an answer for an older keyword
                // is dropped, and the view is told the keyword this request was made for.
                if (ContactsResultPresenterImpl.this.view != null
                        && StringUtils.equals(keyword, ContactsResultPresenterImpl.this.keyword)) {
                    ContactsResultPresenterImpl.this.view.onSearchRequestSuccess(response, keyword);
                }
            }
        });

        searchInteractor.searchTeams(this.keyword, new Interactor.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> result) {
                onTeamsLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            public void onTeamsLoaded(List<UserTeam> response) {
                if (ContactsResultPresenterImpl.this.view != null
                        && StringUtils.equals(keyword, ContactsResultPresenterImpl.this.keyword)) {
                    ContactsResultPresenterImpl.this.view.onTeamSearchRequestSuccess(response, keyword);
                }
            }
        });

        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        // The business contacts request runs only when the profile interactor exists and reports
        // organization membership; otherwise no progress is shown.
        if (null != myProfileInteractor && myProfileInteractor.isOrgMember()) {
            if (view != null) {
                // Progress is shown only for the organization search, and it is hidden on both
                // success and error of the search for the current keyword.
                view.showProgress();
            }
            // if current user is business member,then search business contacts
            searchInteractor.searchBusinessContacts(this.keyword, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> result) {
                    onOrgMembersLoaded(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (ContactsResultPresenterImpl.this.view != null
                            && StringUtils.equals(keyword, ContactsResultPresenterImpl.this.keyword)) {
                        ContactsResultPresenterImpl.this.view.hideProgress();
                    }
                }

                public void onOrgMembersLoaded(List<BizGroupMember> response) {
                    if (ContactsResultPresenterImpl.this.view != null
                            && StringUtils.equals(keyword, ContactsResultPresenterImpl.this.keyword)) {
                        ContactsResultPresenterImpl.this.view.hideProgress();
                        ContactsResultPresenterImpl.this.view.onOrgSearchRequestSuccess(response);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(GlobalSearchEvent event) {
        // Every GlobalSearchEvent on the bus starts a new search, which first clears earlier
        // results on the attached view.
        this.search(event.getKeyword());
    }

    @Override
    public void initialize(Void data) {
        searchInteractor = new GlobalSearchInteractorImpl();
        // Registering here rather than in onViewCreate lets keyword events reach the presenter
        // while no view is attached; cleanup undoes this.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ContactsResultView view) {
        this.view = view;

        // A recreated view starts empty, so a non-empty stored keyword is searched again; an empty
        // or null keyword starts nothing.
        if (!StringUtils.isEmpty(keyword)) {
            this.search(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void startConversation(String email, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        // Example: with an empty email and userId u1, the invitees get an empty email list and
        // user ids [u1]. A non-empty email gives a one-entry email list and no user ids.
        if (!StringUtils.isEmpty(email)) {
            emails.add(email);
        }
        invitees.setEmails(emails);

        // if email is empty then set userId
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            invitees.setUserIds(userIds);
        }

        // Without an attached view, the invitees are built but not used.
        if (view != null) {
            view.startConversation(invitees);
        }
    }
}
