package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Rows of binders: a subclass makes (newView) and fills (bindView) each row. The binders are sorted by title with the
 * current binder first, and shown filtered by the text set with setFilterString once filter() runs.
 */
public abstract class BindersAdapter extends FilterableDynamicArrayAdapter<UserBinder> {

    /** The views of a row. */
    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView text;
        public ImageView accessory;
    }

    private String currentBinderId;
    private String filterString;
    private boolean scrolling;

    public BindersAdapter(Context context) {
        super(context);
    }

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
        filter(filterString);
    }

    @Override
    public boolean isMatched(UserBinder binder, String constraint) {
        return title(binder).toLowerCase(Locale.ENGLISH).contains(constraint.toLowerCase(Locale.ENGLISH));
    }

    public void clear() {
        setItems(Collections.<UserBinder>emptyList());
    }

    public void addAll(Collection<UserBinder> items) {
        getAllItems().addAll(items);
    }

    /** Orders the binders: the current binder first, then by title ignoring case; the filter applies again. */
    public void sort() {
        filter();
    }

    @Override
    protected Comparator<? super UserBinder> getComparator() {
        return new Comparator<UserBinder>() {
            @Override
            public int compare(UserBinder a, UserBinder b) {
                boolean aCurrent = TextUtils.equals(a.getBinderId(), currentBinderId);
                if (aCurrent != TextUtils.equals(b.getBinderId(), currentBinderId)) {
                    return aCurrent ? -1 : 1;
                }
                return String.CASE_INSENSITIVE_ORDER.compare(title(a), title(b));
            }
        };
    }

    private static String title(UserBinder binder) {
        String title = BinderUtil.getDisplayTitle(binder);
        return title == null ? "" : title;
    }
}
