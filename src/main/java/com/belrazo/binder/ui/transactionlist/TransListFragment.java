package com.belrazo.binder.ui.transactionlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;

/**
 * The list of the chat's transactions, opened from the transactions banner: shows the binder it was opened for.
 */
public class TransListFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(getArguments().getString("binderId"));
        return view;
    }
}
