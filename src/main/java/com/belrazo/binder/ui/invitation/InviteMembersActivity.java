package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.ArrayList;

/**
 * The invite flow: shows the screen the intent names (a picker), else InviteMembersFragment, and goes on when its
 * Next is pressed. For a new team ("invite_type" 13, "team_name") Next creates the team with the emails given.
 */
public class InviteMembersActivity extends MXStackActivity implements InviteMembersFragment.OnInviteListener {

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null && getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS) == null) {
            String name = InviteMembersFragment.class.getName();
            push(Fragment.instantiate(this, name, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS)), name);
        } else {
            super.addPrimaryFragmentToStack(savedInstanceState);
        }
    }

    /** Creates the new team, tells the screens that started it to close (event 143), and closes; else closes. */
    @Override
    public void onNextButtonClick(Bundle args) {
        if (args == null || args.getInt("invite_type") != 13) {
            finish();
            return;
        }
        ArrayList<String> emails = args.getStringArrayList("emails");
        new UserTeamsInteractorImpl().createTeam(args.getString("team_name"),
                emails == null ? new ArrayList<String>() : emails, new Interactor.Callback<UserTeam>() {
                    @Override
                    public void onCompleted(UserTeam team) {
                        BusProvider.getInstance().post(new ActionEvent(team, 143));
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Toast.makeText(InviteMembersActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
