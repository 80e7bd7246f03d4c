/*
 * Builds a team screen from the "vo" argument. The entity VO's object and item ids are wrapped as
 * a UserTeam, whose name heads the page and the bar and whose members fill a plain text list.
 * Tapping a row opens that member's profile through the adaptive UI, passing a new VO that pairs
 * the team id with the member id. The action bar is known only once configure runs, so
 * updateActionBar does nothing before then.
 */
package com.belrazo.binder.ui.teams.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile of the team the argument "vo" names: its name and members; a member opens that member's profile.
 * A team the user does not own ("is_team_owner") is read-only.
 */
public class TeamProfileFragment extends MXFragment
        implements SimpleBarConfigurationFactory, View.OnClickListener, AdapterView.OnItemClickListener {

    protected ActionBarView mActionBar;
    /**
     * True unless the arguments hold "is_team_owner" as true.
     */
    protected boolean mIsReadOnly;
    private UserTeam team;
    /**
     * Captured when the view is built; list positions index into it.
     */
    private List<TeamMember> members;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        team = EntityBase.wrap(vo.getObjectId(), vo.getItemId(), UserTeam.class);
        // getBoolean gives false for a missing key, so a fragment opened without "is_team_owner"
        // is read-only.
        mIsReadOnly = !getArguments().getBoolean("is_team_owner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_team_profile, container, false);
        ((TextView) mRootView.findViewById(R.id.tv_team_name)).setText(team.getName());
        // Names are added in member order, so row n shows members.get(n). For example, tapping the
        // third row opens the member at index 2.
        members = team.getMembers();
        List<String> names = new ArrayList<>();
        for (TeamMember member : members) {
            names.add(UserNameUtil.getActorFullName(member));
        }
        ListView list = (ListView) mRootView.findViewById(R.id.lv_members);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        return mRootView;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Kept for later title updates; updateActionBar runs at once with the current
                // team.
                mActionBar = actionbar;
                updateActionBar(team);
            }
        };
    }

    /** The team's name as the title, and Back. */
    public void updateActionBar(UserTeam team) {
        if (mActionBar != null) {
            mActionBar.setTitle(team.getName());
            mActionBar.showDefaultBackButton(R.string.Back);
            mActionBar.hideRightButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the bar's left text button is handled, and it pops this fragment.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EntityVO vo = new EntityVO();
        // Same shape as this fragment's own "vo": the object id names the team and the item id
        // names the member.
        vo.setObjectId(team.getId());
        vo.setItemId(members.get(position).getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), TeamMemberProfileFragment.class.getName(),
                args, "member_profile_fragment", false);
    }
}
