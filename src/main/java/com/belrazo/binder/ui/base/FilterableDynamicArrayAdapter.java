package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over items that can be filtered and sorted: {@link #filter(String)} keeps the items
 * {@link #isMatched} accepts (kept again on each change), {@link #getComparator()} orders them (null keeps the order
 * they were added in). A row is made by {@link #newView} when the list has none of its view type to reuse, then
 * filled by {@link #bindView}.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mAllItems = new ArrayList<>();
    private final List<T> mItems = new ArrayList<>();
    private String mConstraint = "";

    public FilterableDynamicArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    /** Whether the item stays under the filter; every item stays under the empty one. */
    public boolean isMatched(T item, String constraint) {
        return true;
    }

    /** The order of the items, or null to keep the order they were added in. */
    protected Comparator<? super T> getComparator() {
        return null;
    }

    public void filter(String constraint) {
        mConstraint = constraint == null ? "" : constraint;
        refresh();
        notifyDataSetChanged();
    }

    /** All items, the filtered-out ones included. */
    public List<T> getAllItems() {
        return mAllItems;
    }

    public void setItems(Collection<? extends T> items) {
        mAllItems.clear();
        mAllItems.addAll(items);
        refresh();
    }

    public void add(T item) {
        mAllItems.add(item);
        refresh();
    }

    public void remove(T item) {
        mAllItems.remove(item);
        refresh();
    }

    private void refresh() {
        Comparator<? super T> comparator = getComparator();
        if (comparator != null) {
            Collections.sort(mAllItems, comparator);
        }
        mItems.clear();
        for (T item : mAllItems) {
            if (mConstraint.isEmpty() || isMatched(item, mConstraint)) {
                mItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /** The index of the item in the filtered list, or -1. */
    public int getPosition(T item) {
        return mItems.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent, 0);
        bindView(view, mContext, position);
        return view;
    }
}
