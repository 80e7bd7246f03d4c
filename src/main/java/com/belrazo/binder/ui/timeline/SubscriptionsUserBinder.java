/*
 * Presents the subscription apps held by a SortedSubscriptionAppManager as a single binder entry
 * in the timeline. Its name is the localized Subscriptions string, it is never a meeting, and its
 * status is always 0. Unread state, timestamp and names are read from the manager on every call,
 * so they reflect the manager's current list.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.SubscriptionApp;

import java.util.List;

public class SubscriptionsUserBinder extends UserBinder {
    private final SortedSubscriptionAppManager subscriptionAppManager;

    SubscriptionsUserBinder(SortedSubscriptionAppManager subscriptionAppManager) {
        this.subscriptionAppManager = subscriptionAppManager;
    }

    @Override
    public int getUnreadFeedCount() {
        // The unread count is a flag of 0 or 1, not the number of unread articles.
        return subscriptionAppManager.hasUnreadArticles() ? 1 : 0;
    }

    @Override
    public String getBinderId() {
        return toString();
    }

    @Override
    public String getName() {
        return ApplicationDelegate.getString(R.string.Subscriptions);
    }

    @Override
    public boolean isMeet() {
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public long getTimestamp() {
        long timestamp = 0;
        List<SubscriptionApp> apps = this.subscriptionAppManager.getSubscriptionApps();
        // Only the first app in the manager's list is used for the timestamp, and an empty list
        // gives 0.
        if (!apps.isEmpty()) {
            timestamp = SortedSubscriptionAppManager.getLastTimeStamp(apps.get(0));
        }
        return timestamp;
    }

    String getSubscriptionNames() {
        StringBuilder sb = new StringBuilder();

        final String SEPARATOR = ", ";
        boolean appendSeparator = false;
        // A separator goes before every name except the first, so apps A, B and C give "A, B, C",
        // and no apps give an empty string.
        for (SubscriptionApp app : subscriptionAppManager.getSubscriptionApps()) {
            if (appendSeparator) {
                sb.append(SEPARATOR);
            } else {
                appendSeparator = true;
            }
            sb.append(app.getName());
        }
        return sb.toString();
    }

    boolean hasUnreadSubscriptions() {
        return this.subscriptionAppManager.hasUnreadArticles();
    }
}
