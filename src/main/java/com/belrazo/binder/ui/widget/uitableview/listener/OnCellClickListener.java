package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Hears a click on a table cell, with the row it shows.
 */
public interface OnCellClickListener {

    void onCellClick(View view, IndexPath indexPath);
}
