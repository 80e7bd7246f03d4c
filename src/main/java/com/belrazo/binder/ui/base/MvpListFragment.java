package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A presenter-driven fragment around a list: its view holds a ListView with the id android.R.id.list, which shows
 * the adapter set with setListAdapter; a tap on a row calls onListItemClick.
 */
public class MvpListFragment<P extends MvpPresenter> extends MvpFragment<P> {

    private ListAdapter listAdapter;
    private ListView listView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick(listView, row, position, id);
            }
        });
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
