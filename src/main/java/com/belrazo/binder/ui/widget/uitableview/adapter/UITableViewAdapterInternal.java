package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

/**
 * A sectioned UITableViewAdapter as a flat list adapter: position 0 is the first row of the first section, and the
 * rows of each section follow those of the one before.
 */
public class UITableViewAdapterInternal<T extends UITableItemView> extends BaseAdapter {

    private final Context context;
    private final UITableViewAdapter<T> adapter;

    public UITableViewAdapterInternal(Context context, UITableViewAdapter<T> adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < adapter.numberOfSections(); section++) {
            count += adapter.numberOfRowsInSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return retrieveIndexPathByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Binds the row into convertView when one is given, else into a new cell. */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = retrieveIndexPathByPosition(position);
        T cell = convertView != null ? (T) convertView : adapter.newCell(context, indexPath);
        adapter.bindCell(cell, indexPath);
        return cell;
    }

    public IndexPath retrieveIndexPathByPosition(int position) {
        int section = 0;
        while (section < adapter.numberOfSections() - 1 && position >= adapter.numberOfRowsInSection(section)) {
            position -= adapter.numberOfRowsInSection(section);
            section++;
        }
        return new IndexPath(section, position);
    }
}
