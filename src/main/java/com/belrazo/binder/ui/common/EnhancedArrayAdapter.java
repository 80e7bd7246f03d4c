/*
 * Holds items in a private list that add, addAll, remove, clear and sort change and that getCount,
 * getItem and getView read. getView reuses a recycled row when one is given, calls newView only
 * otherwise, and always binds the row. Item ids are plain positions, so they shift whenever items
 * are added, removed or sorted.
 */
package com.belrazo.binder.ui.common;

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
 * A list adapter over a list of items: a subclass makes a row in newView and fills it in bindView. Each change
 * redraws the list unless setNotifyOnChange(false) was called; notifyDataSetChanged turns that back on.
 */
public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    /**
     * Every notifyDataSetChanged resets this to true. Turning it off therefore lasts only until
     * the next explicit notify, which batches any changes made in between.
     */
    private boolean notifyOnChange = true;

    public EnhancedArrayAdapter(Context context) {
        this.context = context;
    }

    protected abstract void bindView(View convertView, Context context, int position);

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newView is always passed resource 0 from here.
        View view = convertView != null ? convertView : newView(context, position, parent, 0);
        bindView(view, context, position);
        return view;
    }

    public void add(T object) {
        objects.add(object);
        changed();
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        changed();
    }

    public void remove(T object) {
        // Only the first equal item is removed, and the list is redrawn even when nothing matched.
        objects.remove(object);
        changed();
    }

    public void clear() {
        objects.clear();
        changed();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(objects, comparator);
        changed();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Every mutator calls this after changing the list.
     */
    private void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }
}
