/*
 * Lists binders as rows with a cover thumbnail and a display title. It follows
 * EnhancedArrayAdapter's split between newView and bindView. newView inflates item_similar_binder
 * and stores a BinderViewHolder as the row's tag. bindView reads that tag back to fill the row for
 * a position, so a recycled row is refilled without looking up its views again.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBindersAdapter extends EnhancedArrayAdapter<UserBinder> {
    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserBinder item = super.getItem(position);
        // The cast relies on newView having stored the holder as the tag, so every row must come
        // from newView.
        BinderViewHolder holder = (BinderViewHolder) convertView.getTag();
        holder.bind(item);
    }

    public SimilarBindersAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_binder, parent, false);

        BinderViewHolder holder = new BinderViewHolder(view);
        view.setTag(holder);
        return view;
    }

    private class BinderViewHolder {
        private UserBinder binder;
        private BinderCoverContainer coverView;
        private TextView nameView;

        public BinderViewHolder(View itemView) {
            coverView = (BinderCoverContainer)itemView.findViewById(R.id.iv_binder_cover);
            nameView = (TextView)itemView.findViewById(R.id.tv_binder_name);
        }

        public void bind(UserBinder binder) {
            this.binder = binder;

            // The thumbnail comes from a local file path wrapped as a file URI, so the binder must
            // already have a thumbnail path on disk.
            coverView.showThumbnail(Uri.fromFile(new File(binder.getThumbnailPath())));

            nameView.setText(BinderUtil.getDisplayTitle(this.binder));
        }
    }
}
