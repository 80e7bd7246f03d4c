/*
 * Adapts binders to timeline rows. ORDER puts SubscriptionsUserBinder rows ahead of all others and
 * sorts the rest by timestamp, newest first. addOrUpdate merges changed binders and re-sorts with
 * that order. Each row is inflated with a ViewHolder in newView and filled again in bindView.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;

import java.util.Collection;
import java.util.Comparator;

/**
 * The timeline's rows: the Subscriptions row first, then the binders, newest first. A row shows the name, the
 * unread count (a plain mark for the Subscriptions row, with its app names below) and the time.
 */
class TimelineAdapter extends EnhancedArrayAdapter<UserBinder> {

    static final Comparator<UserBinder> ORDER = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            // When exactly one side is a Subscriptions binder, it goes first whatever the
            // timestamps.
            if (lhs instanceof SubscriptionsUserBinder != rhs instanceof SubscriptionsUserBinder) {
                return lhs instanceof SubscriptionsUserBinder ? -1 : 1;
            }
            // The arguments are swapped for descending time. With lhs at 100 and rhs at 200, this
            // is compare(200, 100) = 1, so the newer rhs comes first. Two Subscriptions binders
            // also fall through to here.
            return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
        }
    };

    /**
     * Caches a row's four text views in its tag, so binding needs no view lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView info;
        TextView badge;
        TextView time;
    }

    TimelineAdapter(Context context) {
        super(context);
    }

    /** Adds the binders not listed yet, puts the listed ones in their new places and redraws. */
    void addOrUpdate(Collection<UserBinder> binders) {
        // Notifications are off so the removes and adds redraw once, at the end.
        setNotifyOnChange(false);
        for (UserBinder binder : binders) {
            // Removing first keeps one entry per binder, as equals matches them. A listed binder
            // is replaced by the new object, and an unlisted one is simply added.
            remove(binder);
            add(binder);
        }
        sort(ORDER);
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.timeline_title);
        holder.info = (TextView) view.findViewById(R.id.timeline_info);
        holder.badge = (TextView) view.findViewById(R.id.timeline_badge);
        holder.time = (TextView) view.findViewById(R.id.timeline_time);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserBinder binder = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(BinderUtil.getDisplayTitle(binder));
        holder.time.setText(DateFormatUtil.formatDate(binder.getTimestamp()));
        int unread = binder.getUnreadFeedCount();
        // The badge is hidden when nothing is unread, for both kinds of row.
        holder.badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        if (binder instanceof SubscriptionsUserBinder) {
            SubscriptionsUserBinder subscriptions = (SubscriptionsUserBinder) binder;
            // Info visibility is set on both branches because the same row view may be bound again
            // for the other kind of row.
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(subscriptions.getSubscriptionNames());
            holder.badge.setText("●");
        } else {
            holder.info.setVisibility(View.GONE);
            holder.badge.setText(String.valueOf(unread));
        }
    }
}
