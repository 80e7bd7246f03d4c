package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite flow: shows the screen the intent names (a picker), else InviteMembersFragment, keeps the teams picked
 * in the teams picker (bus events 102 and 103) while shown, and goes on when its Next is pressed with the emails given
 * and the teams picked. For a new team ("invite_type" 13, "team_name") Next creates the team with the emails; for a
 * binder (INVITE_TYPE_BINDER, "binder_id") it adds the emails' users and the teams' users to the binder; for a public
 * link (INVITE_TYPE_EMAIL_PUBLIC_LINK, "email_public_link_type", "email_public_link_url") it posts event 112 with
 * the contacts to mail it to.
 */
public class InviteMembersActivity extends MXStackActivity implements InviteMembersFragment.OnInviteListener {

    /** "invite_type" of inviting members into the binder named by "binder_id". */
    public static final int INVITE_TYPE_BINDER = 1;
    /** "invite_type" of mailing a public link to contacts. */
    public static final int INVITE_TYPE_EMAIL_PUBLIC_LINK = 2;

    /** The teams picked in the teams picker. */
    private final List<ContactInfo<?>> pickedTeams = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /** A team picked (102) or unpicked (103) is kept or dropped, and the picker is told to redraw it (104). */
    @Subscribe
    public void onSubscribeEvent(ActionEvent e) {
        if (e.getId() != 102 && e.getId() != 103) {
            return;
        }
        ContactInfo<?> team = (ContactInfo<?>) e.getSource();
        pickedTeams.remove(team);
        if (e.getId() == 102) {
            pickedTeams.add(team);
        }
        BusProvider.getInstance().post(new ActionEvent(team, 104));
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null && getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS) == null) {
            String name = InviteMembersFragment.class.getName();
            push(Fragment.instantiate(this, name, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS)), name);
        } else {
            super.addPrimaryFragmentToStack(savedInstanceState);
        }
    }

    /**
     * Invites into the binder or posts the contacts to mail the link to (event 112), and closes; or creates the new
     * team, tells the screens that started it to close (event 143), and closes; else closes.
     */
    @Override
    public void onNextButtonClick(Bundle args) {
        int inviteType = args == null ? 0 : args.getInt("invite_type");
        if (inviteType == INVITE_TYPE_BINDER) {
            inviteIntoBinder(args);
            return;
        }
        if (inviteType == INVITE_TYPE_EMAIL_PUBLIC_LINK) {
            ActionEvent mail = new ActionEvent(contactsToMail(args.getStringArrayList("emails")), 112);
            mail.setArguments(args);
            BusProvider.getInstance().post(mail);
            finish();
            return;
        }
        if (inviteType != 13) {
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

    private void inviteIntoBinder(Bundle args) {
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(args.getStringArrayList("emails"));
        List<String> userIds = new ArrayList<>();
        for (ContactInfo<?> team : pickedTeams) {
            userIds.addAll(((UserTeam) team.getUserObject()).getMemberIds());
        }
        invitees.setUserIds(userIds);
        BinderInteractor interactor = new BinderInteractorImpl();
        interactor.loadBinder(args.getString("binder_id"), null);
        interactor.inviteMembers(invitees, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(InviteMembersActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
        interactor.cleanup();
    }

    /** The emails given, and the users of the teams picked that have an email. */
    private List<ContactInfo<?>> contactsToMail(List<String> emails) {
        List<ContactInfo<?>> contacts = new ArrayList<>();
        if (emails != null) {
            for (String email : emails) {
                contacts.add(new ContactInfo<>(email, email));
            }
        }
        for (ContactInfo<?> team : pickedTeams) {
            for (TeamMember member : ((UserTeam) team.getUserObject()).getMembers()) {
                if (!member.getEmail().isEmpty()) {
                    contacts.add(new ContactInfo<>(member, member.getEmail()));
                }
            }
        }
        return contacts;
    }
}
