/*
 * A vertical LinearLayout that shows every row of a UITableViewAdapter as a child view at once,
 * with no scrolling or recycling. setAdapter wraps the adapter in a UITableViewAdapterInternal,
 * registers an observer on it and builds one child per position, each with a click listener that
 * turns its position into an IndexPath. A data change reaches reloadData through the observer:
 * notifyDataSetChanged rebinds the existing children in place, while notifyDataSetInvalidated
 * first sets needsRebuild so that reloadData discards and recreates them all.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapterInternal;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

public class ListViewLayout extends LinearLayout {

    private UITableViewAdapterInternal adapterInternal;
    private OnCellClickListener cellClickListener;
    /**
     * Set by notifyDataSetInvalidated and cleared by reloadData once it has rebuilt the children.
     */
    private boolean needsRebuild;


    /**
     * Captures the child's position when the view is built and resolves it to an IndexPath only
     * when clicked, so the adapter's current mapping decides which row is reported.
     */
    private class PositionClickListener implements OnClickListener
    {
        int position;

        public PositionClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Clicks are ignored when no listener has been set or no adapter is attached.
            if(cellClickListener != null && adapterInternal != null)
            {
                IndexPath indexPath = adapterInternal.retrieveIndexPathByPosition(position);

                cellClickListener.onCellClick(v, indexPath);
            }
        }
    }

    private DataSetObserver adapterObserver = new DataSetObserver()
    {
        public void onChanged()
        {
            reloadData();
        }

        public void onInvalidated()
        {
            reloadData();
        }
    };


    public ListViewLayout(Context context)
    {
        super(context);
        initOrientation();
    }

    /**
     * With no adapter every child is removed; otherwise the children are either recreated or
     * rebound, depending on needsRebuild.
     */
    public void reloadData()
    {
        if(adapterInternal == null)
        {
            super.removeAllViews();
            return;
        }

        if(needsRebuild)
        {
            rebuildViews();
            needsRebuild = false;
        }
        else
        {
            // Rebinding passes each existing child as the view to reuse and ignores what getView
            // returns, and it never adds or removes children; rows added or removed therefore
            // appear only after an invalidation or a new setAdapter.
            View child = null;
            int count = super.getChildCount();
            for (int i = 0; i < count; i++) {
                child = super.getChildAt(i);
                // The child index is used as the adapter position, so only UITableItemView
                // children are refreshed and any other child is skipped.
                if(child instanceof UITableItemView)
                {
                    adapterInternal.getView(i, child, this);
                }
            }
        }
    }

    /**
     * Only this path attaches click listeners, so each rebuilt child gets a listener for its own
     * position, e.g. the third child reports position 2.
     */
    private void rebuildViews() {

        removeAllViews();

        View child = null;
        int count = adapterInternal.getCount();
        for (int i = 0; i < count; i++) {

            child = adapterInternal.getView(i, null, this);
            child.setOnClickListener(new PositionClickListener(i));
            super.addView(child);
        }
    }

    public ListViewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initOrientation();
    }

    private void initOrientation()
    {
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Unregisters from the previous wrapper so that changes to the old adapter stop triggering
     * reloads here, then builds all rows at once for the new one.
     */
    public <T extends UITableItemView> void setAdapter(UITableViewAdapter<T> tableViewAdapter)
	{
        if(adapterInternal != null)
        {
            adapterInternal.unregisterDataSetObserver(adapterObserver);
        }
        adapterInternal = new UITableViewAdapterInternal<T>(getContext(), tableViewAdapter);
        adapterInternal.registerDataSetObserver(adapterObserver);

        rebuildViews();
	}

	public void setOnCellClickListener(OnCellClickListener tableCellListener)
	{
		cellClickListener = tableCellListener;
	}

    public void notifyDataSetChanged() {
        if(adapterInternal != null) {
            adapterInternal.notifyDataSetChanged();
        }
    }

    public void notifyDataSetInvalidated() {
        if(adapterInternal != null) {
            // The flag is set before the notification so that reloadData, reached through the
            // observer, sees it and rebuilds rather than rebinding.
            needsRebuild = true;
            adapterInternal.notifyDataSetInvalidated();
        }
    }
}
