/*
 * Adapts the inherited member profile screen for team members: the action bar shows a Profile
 * title and a Close button on the right with the left button hidden, and the selected entity is
 * turned into a TeamMember built from its object id and item id.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.profile.MemberProfileFragment;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TeamMemberProfileFragment extends MemberProfileFragment {
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    protected UserObject createUserObject(EntityVO value) {
        // A null value gives null instead of a member, so no TeamMember is created without an
        // entity.
        if (value != null) {
            return new TeamMember(value.getObjectId(), value.getItemId());
        }
        return null;
    }
}
