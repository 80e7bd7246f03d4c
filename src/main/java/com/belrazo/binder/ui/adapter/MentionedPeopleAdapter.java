/*
 * Holds every candidate in originalValues, apart from the list the ArrayAdapter shows, so
 * filtering can narrow the shown rows and still start again from the full set. setValues swaps in
 * candidates of one class, rows and the picked text use the full name, and the filter matches the
 * start of that name.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The people the input field offers after an "@": the chat's members and bots, filtered by the name typed after
 * the "@". A picked row is put into the text as its name.
 */
public class MentionedPeopleAdapter<T extends UserObject> extends ArrayAdapter<T> {

    /**
     * The full candidate list; the adapter's own list is a separate copy, so the clear in
     * publishResults does not touch it.
     */
    private final List<T> originalValues = new ArrayList<>();

    public MentionedPeopleAdapter(Context context, List<T> values) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<T>(values));
        originalValues.addAll(values);
    }

    /** Every candidate, whatever the filter shows. */
    public List<T> getOriginalValues() {
        return originalValues;
    }

    /** Puts the candidates of the given kind in place of those there were. */
    public void setValues(Class<?> kind, List<? extends T> values) {
        // Walks backwards so that removals do not shift the indexes still to be visited; the
        // classes must match exactly, so subclasses of kind stay.
        for (int i = originalValues.size() - 1; i >= 0; i--) {
            if (originalValues.get(i).getClass() == kind) {
                originalValues.remove(i);
            }
        }
        originalValues.addAll(values);
        // The shown list is reset to every candidate, dropping any filter in effect.
        clear();
        addAll(originalValues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Shows the full name in place of the item's toString.
        view.setText(UserNameUtil.getActorFullName(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A leading "@" is stripped and case ignored, so "@Jo" matches "John Smith" but
                // not "Mary Jones"; a null constraint becomes "" and matches everyone.
                String typed = constraint == null ? "" : constraint.toString().replaceFirst("^@", "").toLowerCase();
                List<T> found = new ArrayList<>();
                for (T value : originalValues) {
                    if (UserNameUtil.getActorFullName(value).toLowerCase().startsWith(typed)) {
                        found.add(value);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Notification is turned off while the list is swapped, so only one change event
                // fires; notifyDataSetChanged turns it back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the input field when a row is picked.
                return UserNameUtil.getActorFullName((UserObject) resultValue);
            }
        };
    }
}
