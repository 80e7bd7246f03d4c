/*
 * Shows the name of the file passed in the "BinderFileVO" argument in a single text view built in
 * code, with no layout.
 */
package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.BinderFileVO;

import org.parceler.Parcels;

/**
 * The details of a shared contact card: shows the file's name.
 */
public class ContactFileDetailsFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // The argument is a Parceler-wrapped BinderFileVO; it is unwrapped and turned into a
        // BinderFile only to read its name.
        view.setText(((BinderFileVO) Parcels.unwrap(getArguments().getParcelable("BinderFileVO"))).toBinderFile().getName());
        return view;
    }
}
