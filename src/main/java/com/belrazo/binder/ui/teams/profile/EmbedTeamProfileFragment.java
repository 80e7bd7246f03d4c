package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.common.MXProgressHUD;

/**
 * The TeamProfileFragment for embed binder view
 * <p>
 */
public class EmbedTeamProfileFragment extends TeamProfileFragment {

    /**
     * Nothing is updated when there is no action bar; team must be non-null because its name is
     * read unconditionally.
     */
    @Override
    public void updateActionBar(UserTeam team) {
        if (mActionBar != null) {
            mActionBar.setTitle(team.getName());
            mActionBar.hideLeftButton();
            // Show file action button only for team type 10 when not read-only
            if (team.getType() == 10 && !mIsReadOnly) {
                mActionBar.showRightButtonAsImage(R.drawable.file_action);
            } else {
                mActionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress HUD still showing so it does not outlive the fragment.
        MXProgressHUD.dismiss();
    }
}
