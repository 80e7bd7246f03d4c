/*
 * Inflates one email field and a bar with Cancel and Next, and answers the bar's buttons in
 * onClick. Cancel closes the adaptive UI; Next splits the field into addresses and passes a copy
 * of this fragment's arguments, with the list added, to the host activity, but only if that
 * activity implements OnInviteListener.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;

/**
 * Takes the email addresses of the people to invite; Next hands them, with the screen's arguments, to the host
 * activity under "emails".
 */
public class InviteMembersFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    /** The host activity of an invite screen: it goes on with the invitation. */
    public interface OnInviteListener {
        void onNextButtonClick(Bundle args);
    }

    /**
     * Set in onCreateView, so onClick relies on the view having been created first.
     */
    private EditText emailsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_invite_members, container, false);
        emailsView = (EditText) mRootView.findViewById(R.id.et_emails);
        return mRootView;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Invite_Members);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Next);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen without asking the host activity anything.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_text && getActivity() instanceof OnInviteListener) {
            // A copy is made so that putting "emails" leaves this fragment's own arguments
            // unchanged; with no arguments an empty Bundle is used, so the host reads an invite
            // type of 0.
            Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            ArrayList<String> emails = new ArrayList<>();
            for (String email : emailsView.getText().toString().split("[,;\\s]+")) {
                if (!email.isEmpty()) {
                    emails.add(email);
                }
            }
            // Put even when empty, so the host always finds the key.
            args.putStringArrayList("emails", emails);
            ((OnInviteListener) getActivity()).onNextButtonClick(args);
        }
    }
}
