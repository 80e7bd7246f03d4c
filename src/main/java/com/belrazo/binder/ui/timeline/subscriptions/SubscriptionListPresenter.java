/*
 * Pushes the sorted subscription apps into the view only while the view is visible. Becoming
 * visible shows the current list at once and subscribes to the manager's updates, and becoming
 * hidden unsubscribes. setView must come before setVisible, since both use view.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import com.belrazo.core.webapp.SortedSubscriptionAppManager;

public class SubscriptionListPresenter implements SubscriptionListContract.Presenter {
    private final SortedSubscriptionAppManager subscriptionAppManager;
    private SubscriptionListContract.View view;
    private boolean visible = false;

    private final SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener updateListener = new SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener() {
        @Override
        public void onSubscriptionAppUpdated() {
            // The check covers an update that arrives after visibility has turned off.
            if (visible) {
                view.showSubscriptionApps(subscriptionAppManager.getSubscriptionApps());
            }
        }
    };

    public SubscriptionListPresenter(SortedSubscriptionAppManager subscriptionAppManager) {
        this.subscriptionAppManager = subscriptionAppManager;
    }

    @Override
    public void setView(SubscriptionListContract.View view) {
        this.view = view;
        // Registers itself with the view, so wiring the two needs only this one call.
        this.view.setPresenter(this);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Showing the current list before subscribing means the view is filled even if no
            // update ever follows.
            view.showSubscriptionApps(subscriptionAppManager.getSubscriptionApps());
            subscriptionAppManager.addOnSubscriptionAppUpdatedListener(updateListener);
        } else {
            subscriptionAppManager.removeOnSubscriptionAppUpdatedListener(updateListener);
        }
    }
}
