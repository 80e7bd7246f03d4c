/*
 * Keeps the user's binders live for the timeline view. The interactor's subscription fills a local
 * list, and the created, updated and deleted callbacks then edit it. Whether any subscription app
 * exists decides if the single Subscriptions row goes first. Every list sent to the view first
 * passes through filter() with the current filter. initialize registers this presenter with the
 * interactor and the subscription app manager, and cleanup removes both. Each callback checks
 * mView for null because it may fire while no view is attached.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.timeline.filter.FilterListAdapter;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.WebAppManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the user's binders, keeps them live and hands the view those the filter keeps; the Subscriptions row
 * is there while the user has subscription apps.
 */
public class TimelinePresenterImpl extends MvpPresenterBase<TimelineView, Void>
        implements TimelinePresenter, UserBindersInteractor.OnUserBindersCallback,
        SortedSubscriptionAppManager.OnSubscriptionAppUpdatedListener {

    /** updateConnectionStatus values. */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;

    private final UserBindersInteractor interactor = new UserBindersInteractorImpl();
    private final SortedSubscriptionAppManager subscriptionAppManager =
            WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager();
    /**
     * One instance for the presenter's life: onItemClick and onItemLongClick recognise the row by
     * reference, so replacing it would make it open as an ordinary binder.
     */
    private final SubscriptionsUserBinder subscriptions = new SubscriptionsUserBinder(subscriptionAppManager);
    /**
     * Real binders only; the Subscriptions row is never stored here, and getAllItems adds it on
     * each call.
     */
    private final List<UserBinder> binders = new ArrayList<>();
    /**
     * filter() compares this by reference with the FilterListAdapter constants, so the special
     * filters must be those same objects.
     */
    private UserCategory filter = FilterListAdapter.mock_all_binder;
    private boolean hasSubscriptions;

    @Override
    public void initialize(Void data) {
        interactor.init(this);
        subscriptionAppManager.addOnSubscriptionAppUpdatedListener(this);
        // Seeded here so the first load already shows or hides the row; onSubscriptionAppUpdated
        // compares later changes against this value.
        hasSubscriptions = !subscriptionAppManager.getSubscriptionApps().isEmpty();
    }

    @Override
    public void onViewCreate(TimelineView view) {
        super.onViewCreate(view);
        // Login state is read once, when the view is created.
        view.updateConnectionStatus(SdkFactory.getBinderSdk().isLoggedIn() ? CONNECTED : DISCONNECTED);
        showProgress();
        interactor.subscribe(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> response) {
                hideProgress();
                // Each completed response replaces the whole list rather than merging into it, and
                // the view gets the full filtered list with the row.
                binders.clear();
                binders.addAll(response);
                if (mView != null) {
                    mView.setListItems(filter(getAllItems()));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        interactor.cleanup();
        subscriptionAppManager.removeOnSubscriptionAppUpdatedListener(this);
    }

    @Override
    public List<UserBinder> getAllItems() {
        List<UserBinder> items = new ArrayList<>();
        // When present, the row always comes first.
        if (hasSubscriptions) {
            items.add(subscriptions);
        }
        items.addAll(binders);
        return items;
    }

    @Override
    public void loadFilters() {
        interactor.loadCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> response) {
                if (mView != null) {
                    mView.showFilters(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void setFilter(UserCategory category) {
        // A new filter changes which rows show, so the whole list is rebuilt instead of notifying
        // single rows.
        filter = category;
        if (mView != null) {
            mView.setListItems(filter(getAllItems()));
        }
    }

    @Override
    public UserCategory getFilter() {
        return filter;
    }

    @Override
    public void onItemClick(UserBinder binder) {
        if (mView == null) {
            return;
        }
        // Checked before isMeet, so the row never reaches the meet or binder screens.
        if (binder == subscriptions) {
            mView.openSubscriptionList();
        } else if (binder.isMeet()) {
            mView.openMeetInfo(binder);
        } else {
            mView.openBinder(binder);
        }
    }

    @Override
    public void onItemLongClick(UserBinder binder) {
        // The Subscriptions row has no binder settings.
        if (mView != null && binder != subscriptions) {
            mView.showBinderSettings(binder);
        }
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean favorite) {
        // With a null callback, neither success nor failure reaches the view.
        interactor.markAsFavorite(binder, favorite, null);
    }

    @Override
    public void declineBinder(UserBinder binder) {
        interactor.declineBinder(binder, new Interactor.Callback<InviteesVO>() {
            @Override
            public void onCompleted(InviteesVO response) {
                if (mView != null) {
                    mView.onDeclineBinderSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    /** New binders are added; a meet the user is invited to rings. */
    @Override
    public void onUserBindersCreated(List<UserBinder> created) {
        // Stored even without a view, so setFilter and later lists include them; the view only
        // hears of those the filter keeps.
        binders.addAll(created);
        if (mView == null) {
            return;
        }
        mView.notifyItemsAdded(filter(created));
        for (UserBinder binder : created) {
            // Only meets whose status is invited ring; other created meets are just listed.
            if (binder.isMeet() && binder.getStatus() == UserBinder.STATUS_INVITED) {
                mView.startRing(binder);
            }
        }
    }

    /** Updated binders are redrawn, and leave the list when the filter no longer keeps them. */
    @Override
    public void onUserBindersUpdated(List<UserBinder> updated) {
        if (mView == null) {
            return;
        }
        // With the favorites filter, if A is still a favorite and B is not, A is redrawn and B is
        // removed from the list.
        List<UserBinder> kept = filter(updated);
        List<UserBinder> dropped = new ArrayList<>(updated);
        dropped.removeAll(kept);
        mView.notifyItemsUpdated(kept);
        if (!dropped.isEmpty()) {
            mView.notifyItemsDeleted(dropped);
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> deleted) {
        binders.removeAll(deleted);
        if (mView != null) {
            mView.notifyItemsDeleted(deleted);
        }
    }

    /** The Subscriptions row comes with the first app and goes with the last. */
    @Override
    public void onSubscriptionAppUpdated() {
        // The old state is saved before recomputing, so the branches below can tell a change from
        // no change.
        boolean had = hasSubscriptions;
        hasSubscriptions = !subscriptionAppManager.getSubscriptionApps().isEmpty();
        if (mView == null) {
            return;
        }
        List<UserBinder> row = Collections.<UserBinder>singletonList(subscriptions);
        // False to true adds the row if the filter keeps it, and true to false removes it. In
        // every other case, including no apps before and after, the row goes through
        // onUserBindersUpdated, which redraws it or removes it depending on the filter.
        if (hasSubscriptions && !had) {
            mView.notifyItemsAdded(filter(row));
        } else if (had && !hasSubscriptions) {
            mView.notifyItemsDeleted(row);
        } else {
            onUserBindersUpdated(row);
            mView.notifySubscriptionsUpdated();
        }
    }

    /** The rows the filter keeps: all, the favorites, those with unread feeds, or those filed under a category. */
    private List<UserBinder> filter(List<UserBinder> items) {
        List<UserBinder> kept = new ArrayList<>();
        for (UserBinder binder : items) {
            // The category test is applied to every filter, so a row can also pass a special
            // filter when the filter's binder ids contain its own.
            if (filter == FilterListAdapter.mock_all_binder
                    || (filter == FilterListAdapter.mock_important && binder.isFavorite())
                    || (filter == FilterListAdapter.mock_unread && binder.getUnreadFeedCount() > 0)
                    || filter.getBinderIds().contains(binder.getBinderId())) {
                kept.add(binder);
            }
        }
        return kept;
    }
}
