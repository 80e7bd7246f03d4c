package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

/**
 * What a table shows: its sections, the rows of each, and a cell per row. A cell is made once and bound again each
 * time its row changes.
 */
public abstract class UITableViewAdapter<T extends UITableItemView> {

    public abstract int numberOfSections();

    public abstract int numberOfRowsInSection(int section);

    public abstract T newCell(Context context, IndexPath indexPath);

    public abstract void bindCell(T cell, IndexPath indexPath);
}
