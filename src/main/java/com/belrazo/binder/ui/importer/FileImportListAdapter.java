/*
 * Binds an array of AddFileEntry items to icon-and-label cells and chooses between two cell
 * layouts for each item. setEntries only swaps the array reference, so the caller must call
 * notifyDataSetChanged afterwards, as the fragment does.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flaggr.Flaggr;

/**
 * Adapter for file import RecyclerView
 *
 */
class FileImportListAdapter extends RecyclerView.Adapter<FileImportViewHolder> {
    private final Context context;
    /**
     * Starts empty so getItemCount is 0 before the first setEntries call.
     */
    private AddFileEntry[] entries = new AddFileEntry[0];

    public FileImportListAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(AddFileEntry[] sourceData) {
        entries = sourceData;
    }

    @Override
    public FileImportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 inflates the colour-filtered cell; type 1 inflates the cell without the
        // filter.
        if (viewType == 0) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new FileImportViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        final AddFileEntry item = entries[position];

        // Type 0 needs the feature flag on and a non-cloud-storage entry; with the flag off, every
        // item gets type 1.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_color_filter_for_import_entry) &&
                !AddFileManager.isCloudStorageEntry(item.getId())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(FileImportViewHolder holder, int position) {
        final AddFileEntry item = entries[position];

        holder.iconView.setImageResource(item.getIconResId());
        holder.titleView.setText(item.getLabel());
        // The whole cell receives the entry's own click handler, so taps go straight to
        // EntryClickListener or to an extra entry's listener.
        holder.itemView.setOnClickListener(item.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
