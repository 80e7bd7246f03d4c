package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rows of binders: a subclass makes (newView) and fills (bindView) each row. The binders are sorted by title with the
 * current binder first, and shown filtered by the text set with setFilterString once filter() runs.
 */
public abstract class BindersAdapter extends BaseAdapter {

    /** The views of a row. */
    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView text;
        public ImageView accessory;
    }

    private final Context context;
    private final List<UserBinder> binders = new ArrayList<>();
    private List<UserBinder> shown = binders;
    private String currentBinderId;
    private String filterString;
    private boolean scrolling;

    public BindersAdapter(Context context) {
        this.context = context;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int layout);

    protected abstract void bindView(View view, Context context, int position);

    /** The binder the user comes from; sort() puts it first. */
    public void setCurrentBinderId(String binderId) {
        currentBinderId = binderId;
    }

    /** Whether the list is moving; the host redraws the rows once it stops. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    /** Shows only the binders whose title holds the filter string, ignoring case; all when it is empty. */
    public void filter() {
        if (TextUtils.isEmpty(filterString)) {
            shown = binders;
        } else {
            String text = filterString.toLowerCase(Locale.ENGLISH);
            shown = new ArrayList<>();
            for (UserBinder binder : binders) {
                String title = BinderUtil.getDisplayTitle(binder);
                if (title != null && title.toLowerCase(Locale.ENGLISH).contains(text)) {
                    shown.add(binder);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        binders.clear();
        shown = binders;
    }

    public void addAll(Collection<UserBinder> items) {
        binders.addAll(items);
    }

    /** Orders the binders: the current binder first, then by title ignoring case; the filter applies again. */
    public void sort() {
        Collections.sort(binders, new Comparator<UserBinder>() {
            @Override
            public int compare(UserBinder a, UserBinder b) {
                boolean aCurrent = TextUtils.equals(a.getBinderId(), currentBinderId);
                if (aCurrent != TextUtils.equals(b.getBinderId(), currentBinderId)) {
                    return aCurrent ? -1 : 1;
                }
                return String.CASE_INSENSITIVE_ORDER.compare(title(a), title(b));
            }
        });
        filter();
    }

    private static String title(UserBinder binder) {
        String title = BinderUtil.getDisplayTitle(binder);
        return title == null ? "" : title;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public UserBinder getItem(int position) {
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? newView(context, position, parent, 0) : convertView;
        bindView(view, context, position);
        return view;
    }
}
