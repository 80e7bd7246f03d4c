/*
 * Declares the calls a timeline screen accepts from its presenter through the MvpView contract.
 * The presenter uses them to replace or patch the binder list and to open subscriptions, a binder
 * or its meeting info. It also uses them to show settings and filters, report connection status,
 * start a ring and confirm that an invite was declined.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TimelineView extends MvpView {
    void setListItems(List<UserBinder> itemList);

    void notifyItemsAdded(List<UserBinder> itemList);
    void notifyItemsUpdated(List<UserBinder> itemList);
    void notifyItemsDeleted(List<UserBinder> itemList);


    void notifySubscriptionsUpdated();

    void openSubscriptionList();
    void openBinder(UserBinder binder);
    void openMeetInfo(UserBinder binder);

    void showBinderSettings(UserBinder binder);

    void updateConnectionStatus(int status);

    void showFilters(List<UserCategory> filterItems);

    void startRing(UserBinder binder);
    void onDeclineBinderSuccess(InviteesVO invite);
}
