/*
 * Base RecyclerView holder that can wire item clicks to an abstract onItemClick with the current
 * adapter position. Subclasses bind data in onBindViewHolder. The one-argument constructor turns
 * click handling on; passing false leaves the item view's listeners untouched.
 */
package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.R;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder (View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder (View itemView, boolean enableItemClick) {
        super(itemView);

        if (enableItemClick) {
            // Long clicks only tag the view with a marker and its position and return false, so
            // the event is not consumed. Other long-click handling, such as a context menu, can
            // then read these tags.
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(R.id.tag_key_1, "item_view");
                    v.setTag(R.id.tag_key_2, getAdapterPosition());
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it follows later inserts and
                    // removals; it can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating.
                    onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View v, int position);

}
