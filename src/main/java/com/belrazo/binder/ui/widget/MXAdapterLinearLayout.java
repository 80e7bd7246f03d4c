/*
 * A LinearLayout that adds every item of a RecyclerView.Adapter as a direct child, without
 * scrolling or view recycling of its own. A private AdapterBinder, created on the first
 * setAdapter, registers an observer on the adapter and turns each notification into child changes:
 * a full change or a move rebuilds all children, a range change rebinds the affected children, and
 * inserts and removes add or drop children at the same indices. Each child view is tagged with its
 * ViewHolder, view type and position at creation; rebuild uses the type and holder tags to decide
 * whether a child can be rebound or must be replaced, and getViewHolderAt reads the holder tag
 * back. Child indices are kept equal to adapter positions throughout.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;

public class MXAdapterLinearLayout extends LinearLayout {

    /**
     * Stays null until the first setAdapter call, so getAdapter and getViewHolderAt return null
     * before then.
     */
    private AdapterBinder adapterBinder;

    public MXAdapterLinearLayout(Context context) {
        super(context);
    }

    public MXAdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public MXAdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MXAdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if(adapterBinder == null) {
            adapterBinder = new AdapterBinder(this);
        }
        adapterBinder.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapterBinder != null ? adapterBinder.getAdapter() : null;
    }

    @Nullable
    public RecyclerView.ViewHolder getViewHolderAt(int index) {
        return adapterBinder != null ? adapterBinder.getViewHolder(index) : null;
    }

    /**
     * Owns the adapter reference and its observer, and edits the container's children so that
     * child i always shows adapter position i.
     */
    private class AdapterBinder {
        private ViewGroup container;

        private RecyclerView.Adapter adapter;
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuild();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                rebindRange(positionStart, itemCount, null);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                rebindRange(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                insertRange(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                removeRange(positionStart, itemCount);
            }

            // A move is handled as a full rebuild rather than by moving views: each position is
            // rebound, and any child whose view type no longer matches is replaced.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);

                rebuild();
            }
        };


        public AdapterBinder(ViewGroup viewGroup) {
            this.container = viewGroup;
        }

        /**
         * A failure to unregister from the previous adapter is swallowed so that switching
         * adapters always goes ahead. The final rebuild clears every child when the adapter is
         * null; otherwise it rebinds or recreates children for the new item list.
         */
        public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
            if(this.adapter != null) {
                try {
                    this.adapter.unregisterAdapterDataObserver(dataObserver);
                } catch (Exception ex) {
                    // ignore
                }
            }

            this.adapter = adapter;

            if (this.adapter != null) {
                this.adapter.registerAdapterDataObserver(dataObserver);
            }

            rebuild();
        }

        public RecyclerView.Adapter getAdapter() {
            return this.adapter;
        }

        /**
         * Returns null for an index outside the children, because getChildAt gives null there, and
         * also for a child that carries no holder tag.
         */
        @Nullable
        public RecyclerView.ViewHolder getViewHolder(int index) {
            View view = container.getChildAt(index);
            if(view == null) {
                return null;
            }
            return (RecyclerView.ViewHolder)view.getTag(R.id.adapter_layout_list_holder);
        }

        /**
         * Views are created in ascending order at their own indices, each pushing later children
         * down; e.g. an insert at 2 with count 3 adds children at 2, 3 and 4, and the old child 2
         * moves to index 5.
         */
        private void insertRange(int positionStart, int itemCount) {
            int end = positionStart + itemCount;
            for (int i = positionStart; i < end; i++) {
                createItemAt(i);
            }
        }

        private void createItemAt(int index) {
            createItemView(adapter.getItemViewType(index), index);
        }

        /**
         * The tags are set before the view is added so that rebuild and getViewHolder can read
         * them. The view is inserted at its index before it is bound.
         */
        private void createItemView(int viewType, int index) {
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(container, viewType);
            viewHolder.itemView.setTag(R.id.adapter_layout_list_holder, viewHolder);
            viewHolder.itemView.setTag(R.id.adapter_layout_list_view_type, Integer.valueOf(viewType));
            viewHolder.itemView.setTag(R.id.adapter_layout_list_position, Integer.valueOf(index));

            container.addView(viewHolder.itemView, index);
            adapter.onBindViewHolder(viewHolder, index);
        }

        /**
         * Binds the stored holder of each child in the range with the full onBindViewHolder,
         * taking the child index as the adapter position.
         */
        private void rebindRange(int positionStart, int itemCount, @Nullable Object payload) {
            int end = positionStart + itemCount;
            for (int i = positionStart; i < end; i++) {
                RecyclerView.ViewHolder viewHolder = getViewHolder(i);
                adapter.onBindViewHolder(viewHolder, i);
            }
        }

        /**
         * Drops itemCount children starting at positionStart, keeping the remaining children
         * aligned with the adapter's shifted positions.
         */
        private void removeRange(int positionStart, int itemCount) {
            container.removeViews(positionStart, itemCount);
        }

        /**
         * Reconciles the children with the adapter position by position, reusing a child when its
         * tagged view type matches and creating a new one otherwise, then trims any children
         * beyond the item count.
         */
        private void rebuild() {

            if (adapter == null) {
                container.removeAllViews();
                return;
            }

            int i = 0;
            // The item count is read again on each iteration, and after the loop i holds the final
            // count used for trimming.
            for (i = 0; i < adapter.getItemCount(); i++) {

                int viewType = adapter.getItemViewType(i);
                if (i < container.getChildCount()) {

                    // Check to see if we can reuse the View
                    View child = container.getChildAt(i);
                    Integer savedViewType = (Integer) child.getTag(R.id.adapter_layout_list_view_type);
                    RecyclerView.ViewHolder savedViewHolder = (RecyclerView.ViewHolder) child.getTag(R.id.adapter_layout_list_holder);
                    // The Integer tag is unboxed for the comparison; a child with no type or
                    // holder tag is always replaced.
                    if (savedViewType != null && savedViewType == viewType && savedViewHolder != null) {
                        // We can reuse the View.
                        adapter.onBindViewHolder(savedViewHolder, i);
                    } else {
                        // We can't just reuse the convertView,
                        // so we'll just remove it and create a new one
                        createItemView(viewType, i);
                        // The new view is inserted at i first, which pushes the old child to i +
                        // 1, and the old child is then removed by reference; e.g. with a type-1
                        // child at 0 and type 2 expected, the new view ends up alone at index 0.
                        container.removeView(child);
                    }
                } else {
                    createItemView(viewType, i);
                }
            }

            //remove useless views
            if(i < container.getChildCount()) {
                // E.g. 5 children and 3 items leave i at 3, so removeViews(3, 2) drops the last
                // two children.
                container.removeViews(i, container.getChildCount() - i);
            }
        }

    }
}
