/*
 * Defines the two-way link between the subscription list screen and its presenter: the presenter
 * pushes app lists to the view, and the view reports when it is visible.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import com.belrazo.core.webapp.SubscriptionApp;

import java.util.List;

public interface SubscriptionListContract {
    interface View {
        void setPresenter(Presenter presenter);
        void showSubscriptionApps(List<SubscriptionApp> subscriptionApps);
    }

    interface Presenter {
        void setView(View view);
        void setVisible(boolean visible);
    }
}
