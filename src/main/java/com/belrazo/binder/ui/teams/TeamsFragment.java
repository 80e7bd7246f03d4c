/*
 * Shows the user's teams in a list with an add-team header row and a search box that filters the
 * rows, using a presenter that loads the teams and pushes later additions, updates and deletions
 * back through the ContactsView callbacks. A non-zero "invite_type" argument switches it to invite
 * mode. There, rows can be checked, each toggle is reported to the presenter, and the action bar
 * offers Next. Otherwise, tapping a row opens that team's profile. onCreate must create and
 * initialize the presenter before onViewCreated builds the adapter and attaches the view, and
 * onDestroyView detaches it again.
 */
package com.belrazo.binder.ui.teams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class TeamsFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory, ContactsView, TeamListAdapter.OnAvatarsClickListener {

    private final static String TAG = TeamsFragment.class.getSimpleName();

    private TeamListAdapter listAdapter;

    private View addTeamHeader;

    /**
     * Read once in onCreate from the "invite_type" argument. 0 means browse mode and any other
     * value means invite mode; the value also decides which teams setListItems keeps.
     */
    private int inviteType;

    private TeamsPresenter presenter;

    /**
     * Lets a host show the team profile itself; without a listener, openTeamProfile opens
     * TeamProfileFragment on its own.
     */
    public interface OnTeamItemListener {
        void showTeamProfile(Bundle args);
    }

    private OnTeamItemListener teamItemListener;

    /**
     * Called at the end of every notifyItemsDeleted call, even when the list is null or empty.
     */
    public interface OnTeamsListener {
        void onTeamsDeleted(List<EntityBase> teams);
    }

    private OnTeamsListener teamsListener;

    public void setOnTeamsListener(OnTeamsListener listener) {
        this.teamsListener = listener;
    }

    public void setOnTeamItemListener(OnTeamItemListener listener) {
        this.teamItemListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view exists, so isInviteMode is settled when onViewCreated configures
        // the adapter and the action bar.
        inviteType = getInviteType();

        presenter = new TeamsPresenterImpl();
        // The presenter's data type is Void, hence null. initialize must run before onViewCreate,
        // which throws in TeamsPresenterImpl when no interactor was set up.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Kept in a field so the search listener can remove and re-add the same header view.
        addTeamHeader = inflater.inflate(R.layout.row_add_team, null);
        addTeamHeader.setOnClickListener(this);
        // Added before setAdapter, which older ListView versions require for header views.
        getListView().addHeaderView(addTeamHeader);

        listAdapter = new TeamListAdapter(getActivity());
        listAdapter.setOnAvatarsClickListener(this);
        // Rows show check state only in invite mode.
        listAdapter.setItemSelectable(isInviteMode());
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener(this);

        ClearableEditText searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String newText) {
                // An empty query shows the add-team header and any other text hides it, so the
                // header appears only over the unfiltered list.
                if (StringUtils.isEmpty(newText)) {
                    getListView().addHeaderView(addTeamHeader);
                } else {
                    getListView().removeHeaderView(addTeamHeader);
                }
                // listAdapter is nulled in onDestroy, so late text events must not touch it.
                if (listAdapter != null) {
                    listAdapter.setFilterString(newText);
                    listAdapter.filter();
                }
            }
        });

        // Attached last, after the adapter exists, because the load callback calls setListItems,
        // which uses listAdapter without a null check.
        if (presenter != null)
            presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Detached first so presenter callbacks arriving during teardown find no view and are
        // dropped.
        if (presenter != null)
            presenter.onViewDestroy();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (listAdapter != null) {
            // Releases the adapter's images and drops it; the other callbacks check for null
            // before using it.
            ImageRecycler.recycleAdapterView(listAdapter);
            listAdapter = null;
        }

        super.onDestroy();
    }

    /**
     * Appends rather than replaces: each entity is wrapped as a ContactInfo, and entities that
     * wrap to null are skipped. A null list is ignored.
     */
    @Override
    public void setListItems(List<EntityBase> userTeams) {
        if (userTeams != null) {
            // Per-add change notifications are suspended so the batch is sorted and redrawn once
            // at the end.
            listAdapter.setNotifyOnChange(false);
            for (EntityBase team : userTeams) {
                boolean needAdded = false;
                // For these invite types only teams of a non-zero type are listed
                if (inviteType == 3
                        || inviteType == 5
                        || inviteType == 7
                        || inviteType == 8) {
                    if (team instanceof UserTeam) {
                        if (((UserTeam) team).getType() != 0) {
                            needAdded = true;
                        }
                    }
                } else {
                    needAdded = true;
                }

                if (needAdded) {
                    ContactInfo contact = ContactInfo.wrap(team);
                    if (contact == null)
                        continue;
                    listAdapter.add(contact);
                }
            }
            // Sorting happens after all adds, so the whole list is ordered together and not item
            // by item.
            listAdapter.sort();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<EntityBase> items) {
        if (items == null || items.isEmpty() || listAdapter == null) {
            return;
        }

        listAdapter.setNotifyOnChange(false);
        for (EntityBase team : items) {
            ContactInfo contact = ContactInfo.wrap(team);
            if (contact == null)
                continue;
            listAdapter.add(contact);
        }

        listAdapter.sort();
        // An active search is re-applied so new teams obey the current filter; with an empty
        // query, filtering is skipped.
        if (!TextUtils.isEmpty(listAdapter.getFilterString())) {
            listAdapter.filter();
        }
        listAdapter.notifyDataSetChanged();

        // Only the first of the added items is scrolled into view.
        EntityBase firstTeam = items.get(0);
        int position = listAdapter.getPosition(firstTeam);
        if (position != -1) {
            // ListView counts the add-team header as row 0, so adapter position p is list row p +
            // 1 while the header is shown. Example: position 4 of 10 scrolls to row 5, and position 9
            // of 10 to row 10; the list's last row is the furthest it scrolls to.
            if (position + 1 < getListView().getCount()) {
                getListView().smoothScrollToPosition(position + 1);
            } else {
                getListView().smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<EntityBase> items) {
        if (items == null || items.isEmpty() || listAdapter == null) {
            return;
        }

        // Nothing is re-sorted or re-filtered for updates; the rows are only redrawn.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsDeleted(List<EntityBase> items) {
        if (items != null && !items.isEmpty() && listAdapter != null) {
            listAdapter.setNotifyOnChange(false);
            for (EntityBase team : items) {
                // Entries are removed by the team entity itself, one call per item, with a single
                // redraw after the loop.
                listAdapter.remove(team);
            }

            listAdapter.notifyDataSetChanged();
        }

        if (teamsListener != null) {
            teamsListener.onTeamsDeleted(items);
        }
    }

    @Override
    public void onAddContactSuccess(UserContact userContact) {
    }

    @Override
    public void onAddContactFailed(int errorCode) {
    }

    @Override
    public void onClick(View v) {
        // Handles the add-team header and both action-bar buttons. Next hides the keyboard and
        // hands this fragment's arguments to the activity, but only if the activity implements
        // OnInviteListener.
        int id = v.getId();

        if (id == R.id.add_team) {
            CreateTeamFragment.show(getActivity());
        } else if (id == R.id.btn_left_text) {
            onBack();
        } else if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity()).onNextButtonClick(getArguments());
            }
        }
    }

    /**
     * When nested in a StackFragment, the parent pops this page; otherwise the activity's fragment
     * stack is popped. Subclasses may replace this.
     */
    protected void onBack() {
        Fragment parent = getParentFragment();
        if (parent instanceof StackFragment) {
            ((StackFragment) parent).pop();
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden before the early return, so any tap closes it.
        AndroidUtils.hideSoftKeyboard(getActivity(), view);

        if (listAdapter == null) {
            return;
        }

        // ListView positions count the header row, so the item comes from the ListView's own
        // adapter. Anything that is not a ContactInfo, such as the header, is ignored.
        Object data = parent.getAdapter().getItem(position);
        if (!(data instanceof ContactInfo)) {
            return;
        }

        ContactInfo item = (ContactInfo) data;
        if (isInviteMode()) {
            onContactSelected(item);
        } else {
            // In browse mode every row is expected to wrap a UserTeam.
            UserTeam team = (UserTeam) item.getUserObject();
            openTeamProfile(team);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Built fresh on each call, so isInviteMode is read when the bar is configured.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Teams);
                actionbar.showDefaultBackButton(R.string.Back);
                // The right button shows Next only in invite mode, where it triggers
                // onNextButtonClick.
                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                } else {
                    actionbar.showRightButtonAsBold(R.string.Next);
                }
            }
        };
    }

    @Override
    public void onAvatarsClick(int position) {
    }

    /**
     * Returns 0, meaning browse mode, when there are no arguments or the key is absent.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    /**
     * Packs the team's object id and item id into a parcel-wrapped EntityVO under "vo", together
     * with the owner flag and the team name. The bundle goes to teamItemListener if one is set;
     * otherwise TeamProfileFragment opens in the fragment host activity under the tag
     * "team_profile_fragment".
     */
    private void openTeamProfile(UserTeam team) {
        EntityVO value = new EntityVO();
        value.setObjectId(team.getObjectId());
        value.setItemId(team.getId());

        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(value));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        // Passes the caller's "start_direct_message" flag on to the profile; missing arguments give false.
        args.putBoolean("start_direct_message", getArguments() != null
                && getArguments().getBoolean("start_direct_message"));

        if (teamItemListener != null) {
            teamItemListener.showTeamProfile(args);
        } else {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                    TeamProfileFragment.class.getName(),
                    args,
                    "team_profile_fragment",
                    false);
        }
    }

    private void onContactSelected(ContactInfo item) {
        // Toggling comes first, so the new state picks the call. Example: tapping an unchecked row
        // checks it and sends notifyInviteeAdded; tapping it again sends notifyInviteeRemoved.
        toggleChecked(item);
        if (presenter != null) {
            boolean checked = item.isChecked();
            if (checked)
                presenter.notifyInviteeAdded(item);
            else
                presenter.notifyInviteeRemoved(item);
        }
    }

    /**
     * Flips the check state and redraws the whole list. It does nothing when the adapter is gone
     * or the item is null.
     */
    private void toggleChecked(ContactInfo<?> child) {
        if (listAdapter == null || child == null) return;

        boolean checked = child.isChecked();
        child.setChecked(!checked);
        listAdapter.notifyDataSetChanged();
    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    /**
     * Reached when the presenter relays an invitee state event; in invite mode, the list is
     * redrawn so the check marks match.
     */
    @Override
    public void onInviteeStateChanged(ContactInfo contact) {
        if (inviteType != 0 && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * These ContactsView callbacks are no-ops for the teams list.
     */
    @Override
    public void updateExistingList(boolean changed, ContactInfo<?> contact) {

    }

    @Override
    public void onUserOrgUpdated(boolean joined, String orgId) {

    }

    @Override
    public void setBots(List<BizGroupMember> bots) {

    }

    @Override
    public void navigateToChat(InviteesVO inviteesVO, UserObject userObject) {

    }

    @Override
    public void navigateToCall(UserObject userObject) {

    }

    @Override
    public void showCallFailedAlert() {

    }

    /**
     * Shows a progress HUD with the Connecting text in the hosting activity.
     */
    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void navigateToMeet() {
        Navigator.navigateToMeet(getContext(), null);
    }
}
