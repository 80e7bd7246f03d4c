/*
 * Holds the title and icon views of a single import cell, looked up by id once when the holder is
 * created so that binding can set them directly.
 */
package com.belrazo.binder.ui.importer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * RecyclerView ViewHolder
 *
 */
public class FileImportViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;
    final ImageView iconView;

    public FileImportViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.item_text);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon);
    }
}
