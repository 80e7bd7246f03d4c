package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Drives the timeline: the user's binders under the chosen filter, the Subscriptions row at the head, and
 * the row actions.
 */
public interface TimelinePresenter extends MvpPresenter<TimelineView, Void> {

    /** Every row the timeline has, the filter aside: what the filter counts are taken from. */
    List<UserBinder> getAllItems();

    void loadFilters();

    void setFilter(UserCategory category);

    UserCategory getFilter();

    void onItemClick(UserBinder binder);

    void onItemLongClick(UserBinder binder);

    void markAsFavorite(UserBinder binder, boolean favorite);

    void declineBinder(UserBinder binder);
}
