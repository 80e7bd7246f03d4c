/*
 * Shows contact-type search results in a list and turns clicks on them into profile screens or a
 * new private chat. A presenter made in onCreate drives it. Once the view exists, the presenter's
 * callbacks pass contacts, teams or organization members here. Each batch is merged into the
 * adapter's contacts section, the root's child count is updated, an ActionEvent carrying the
 * section size is posted on the bus, and the section is sorted. The presenter is detached in
 * onDestroyView and cleaned up in onDestroy, so results that arrive after that are not delivered
 * to this fragment.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.List;

import org.parceler.Parcels;

/**
 * Contacts search result list fragment.
 */
public class ContactsResultFragment extends AbsSearchResultsFragment implements ContactsResultView {

    /**
     * Created in onCreate and kept across view re-creation; it holds the last keyword, so a new
     * view can be filled again.
     */
    private ContactsResultPresenter presenter;
    /**
     * Made anew for each view in onViewCreated; every result method here reads and writes its
     * contacts section, so they depend on it existing.
     */
    private SearchResultsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ContactsResultPresenterImpl();
        // Initializing with null creates the search interactor and registers the presenter on the
        // event bus, so searches can be triggered before any view is attached.
        presenter.initialize(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // The adapter must exist before the onViewCreate call below, because that call may re-run
        // the last search, and its results are written into this adapter.
        adapter = new SearchResultsAdapter(getActivity());
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view is torn down stops later search callbacks from reaching this
        // fragment or its adapter.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // cleanup unregisters the presenter from the bus, so no later search event starts a
            // request on behalf of this fragment.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onSearchRequestSuccess(List<UserContact> contacts, String keyword) {
        // The keyword is not needed here because the presenter has already dropped answers for
        // older keywords.
        this.addContactResults(contacts);
    }

    @Override
    public void onTeamSearchRequestSuccess(List<UserTeam> teams, String keyword) {
        this.addTeamResults(teams);
    }

    /**
     * Merges organization members the same way addContactResults merges contacts. A member is
     * skipped when equals reports a match with any row's stored object, so repeated batches do not
     * duplicate rows. Example: with 3 rows in the section and a batch of 2 members, one already
     * present, one row is added, the root's child count becomes 4 and the posted event carries 4.
     */
    @Override
    public void onOrgSearchRequestSuccess(List<BizGroupMember> members) {
        // add the contacts into root nodes
        List<SearchResult> contactSection = adapter.getContactsSection();
        int id;

        for (BizGroupMember m : members) {
            boolean found = false;
            for (SearchResult result : contactSection) {
                if (m.equals(result.itemObject)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Each new row takes the adapter's next id and is placed under the contacts root,
                // one level below the binders root.
                id = adapter.getNextId();
                int parentId = adapter.getContactRootId();
                int nextLevel = adapter.getBindersRoot().getLevel() + 1;
                SearchResult item = new SearchResult(id, m.getName(),
                        true, false,
                        parentId, nextLevel, false);
                item.itemObject = m;
                item.itemType = SearchResult.E_SearchItemType.ItemContact;
                item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
                contactSection.add(item);
                id++;
            }
        }

        // update the childs count for root node
        if (adapter.getContactsRoot() != null) {
            // The child count is set to the whole section size, not just the number added, because
            // the section also holds earlier batches.
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        // The event's tag is the total number of rows in the contacts section after the merge.
        ActionEvent event = new ActionEvent(155);
        event.setTag(contactSection.size());
        BusProvider.getInstance().post(event);

        // Sorting runs after all additions, so rows appear in the adapter's sort order rather than
        // arrival order.
        adapter.sortContactSection();
    }

    @Override
    public void clearLastResults() {
        // The adapter is null until onViewCreated has run.
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    /**
     * Called from onSearchRequestSuccess and follows the same steps as onOrgSearchRequestSuccess,
     * storing the UserContact as each row's itemObject so that a click opens the contact profile.
     */
    private void addContactResults(List<UserContact> contacts) {
        // add the contacts into root nodes
        List<SearchResult> contactSection = adapter.getContactsSection();
        int id;

        for (UserContact c : contacts) {
            boolean found = false;
            for (SearchResult result : contactSection) {
                if (c.equals(result.itemObject)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                id = adapter.getNextId();
                int parentId = adapter.getContactRootId();
                int nextLevel = adapter.getBindersRoot().getLevel() + 1;
                SearchResult item = new SearchResult(id, c.getName(),
                        true, false,
                        parentId, nextLevel, false);
                item.itemObject = c;
                item.itemType = SearchResult.E_SearchItemType.ItemContact;
                item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
                contactSection.add(item);
                id++;
            }
        }

        // update the childs count for root node
        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        ActionEvent event = new ActionEvent(155);
        event.setTag(contactSection.size());
        BusProvider.getInstance().post(event);

        adapter.sortContactSection();
    }

    /**
     * Teams share the contacts section and item type and are appended without looking for an equal
     * row already present; the click handler later tells them apart by the class of itemObject.
     */
    private void addTeamResults(List<UserTeam> teams) {
        // add the teams into the contacts section
        List<SearchResult> contactSection = adapter.getContactsSection();
        int id;

        for (UserTeam t : teams) {
            id = adapter.getNextId();
            int parentId = adapter.getContactRootId();
            int nextLevel = adapter.getBindersRoot().getLevel() + 1;
            SearchResult item = new SearchResult(id, t.getName(),
                    true, false,
                    parentId, nextLevel, false);
            item.itemObject = t;
            item.itemType = SearchResult.E_SearchItemType.ItemContact;
            item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
            contactSection.add(item);
            id++;
        }

        // update the childs count for root node
        if (adapter.getContactsRoot() != null) {
            adapter.getContactsRoot().setChildCount(contactSection.size());
        }

        ActionEvent event = new ActionEvent(155);
        event.setTag(contactSection.size());
        BusProvider.getInstance().post(event);

        adapter.sortContactSection();
    }

    /**
     * Every row kind here uses ItemContact, so the branch is chosen by the runtime class of
     * itemObject. A UserContact opens its profile, and a UserTeam opens the team profile. A
     * BizGroupMember asks the presenter for a private chat, and the presenter calls back
     * startConversation below. Other item types do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        SearchResult item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemContact: {
                if (item.itemObject instanceof UserContact) {
                    UserContact contact = (UserContact) item.itemObject;
                    showContactProfile(contact);
                } else if (item.itemObject instanceof UserTeam) {
                    UserTeam team = (UserTeam) item.itemObject;
                    showTeamProfile(team);
                } else if (item.itemObject instanceof BizGroupMember) {
                    BizGroupMember contact = (BizGroupMember) item.itemObject;
                    if (presenter != null) {
                        // The presenter uses the email when it is non-empty and falls back to the
                        // id otherwise.
                        presenter.startConversation(contact.getEmail(), contact.getId());
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void startConversation(InviteesVO inviteesVO) {
        // Called by the presenter with the invitees it built from the clicked member.
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    private void showContactProfile(UserContact userContact) {
        if (userContact != null) {
            Bundle args = new Bundle();
            EntityVO value = new EntityVO();
            value.setObjectId(userContact.getObjectId());
            value.setItemId(userContact.getId());
            // The profile fragment receives the contact's object and item ids, wrapped with
            // Parceler under the vo key.
            args.putParcelable("vo", Parcels.wrap(value));
            args.putBoolean("show_right_btn_as_normal", true);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                    ContactProfileFragment.class.getName(),
                    args,
                    "member_profile_fragment");
        }
    }

    private void showTeamProfile(UserTeam team) {
        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(value));
        // Besides the ids, the team profile receives the team's owner flag and name.
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), TeamProfileFragment.class.getName(), args,
                "team_profile_fragment", false);
    }
}
