package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.base.MXListFragment;

/**
 * Base of the search result lists: the view is the list itself, shown at once; progress and errors come from
 * MXListFragment.
 */
public abstract class AbsSearchResultsFragment extends MXListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new ListView(inflater.getContext());
        mRootView.setId(android.R.id.list);
        return mRootView;
    }
}
