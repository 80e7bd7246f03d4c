package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of items whose rows a subclass makes (newView) and fills (bindView), filtered by a string through the
 * subclass's Filter. While a filter is applied, mObjects holds the shown items and mOriginalValues all of them.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    protected final Object mLock = new Object();
    protected List<T> mObjects = new ArrayList<>();
    protected List<T> mOriginalValues;
    protected Filter mFilter;
    protected String mFilterString;
    private final Context mContext;
    private boolean mNotifyOnChange = true;

    public FilterableArrayAdapter(Context context) {
        mContext = context;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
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

    public void add(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            }
            mObjects.add(object);
        }
        changed();
    }

    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            }
            mObjects.remove(object);
        }
        changed();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.sort(mOriginalValues, comparator);
            }
            Collections.sort(mObjects, comparator);
        }
        changed();
    }

    /** Whether add, remove and sort redraw the list; notifyDataSetChanged turns it on again. */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    public String getFilterString() {
        return mFilterString;
    }

    /** Filters the items by the filter string, in the background; the list shows the result when it is done. */
    public void filter() {
        getFilter().filter(mFilterString);
    }

    private void changed() {
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }
}
