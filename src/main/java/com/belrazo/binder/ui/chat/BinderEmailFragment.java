package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;

/**
 * Shows the address that posts mail into the binder, handed in the "binder_email" argument; the text can be selected
 * and copied.
 */
public class BinderEmailFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView email = new TextView(inflater.getContext());
        email.setGravity(Gravity.CENTER);
        email.setTextIsSelectable(true);
        email.setText(getArguments() == null ? null : getArguments().getString("binder_email"));
        mRootView = email;
        return mRootView;
    }
}
