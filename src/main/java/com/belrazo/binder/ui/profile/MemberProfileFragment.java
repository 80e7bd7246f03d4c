/*
 * Shows a user's name and email from the "vo" argument. The argument is a Parceler-wrapped
 * EntityVO whose ids createUserObject turns into a UserObject. The bar shows the Profile title and
 * a Back button, with its right button hidden. A tap on either bar text button pops this fragment.
 */
package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

/**
 * The profile of the user the argument "vo" names: name and email. Either bar button goes back.
 */
public class MemberProfileFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        // The unwrapped value goes through createUserObject, so a subclass that overrides it
        // changes which entity supplies the name and email.
        UserObject user = createUserObject((EntityVO) Parcels.unwrap(getArguments().getParcelable("vo")));
        ((TextView) mRootView.findViewById(R.id.tv_name)).setText(user.getName());
        ((TextView) mRootView.findViewById(R.id.tv_email)).setText(user.getEmail());
        return mRootView;
    }

    /** The user the ids name. */
    protected UserObject createUserObject(EntityVO value) {
        // Wraps the two ids as a UserObject; overriding this is the hook subclasses have.
        return EntityBase.wrap(value.getObjectId(), value.getItemId(), UserObject.class);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);
                actionbar.showDefaultBackButton(R.string.Back);
                // The right button is hidden here, but onClick still pops on it.
                actionbar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text || v.getId() == R.id.btn_right_text) {
            // Leaves this profile by popping the fragment from the activity's stack.
            UIDevice.popFragment(getActivity());
        }
    }
}
