/*
 * Timeline screen that lists the user's binders through TimelineAdapter and forwards taps, long
 * presses and the bar's buttons to a TimelinePresenterImpl. The presenter calls back through
 * TimelineView to fill, add, update or remove rows, open a binder or meet, show the filter and
 * settings dialogs, and ring. The subscription list lives in a child fragment in its own
 * container, and showing it hides the binder list until the switch back. The connection status and
 * the ringtone are kept in fields. That way the bar title can be set when the bar appears, and the
 * ring can be stopped when a meet opens or the view is destroyed.
 */
package com.belrazo.binder.ui.timeline;

import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.timeline.filter.FilterListAdapter;
import com.belrazo.binder.ui.timeline.subscriptions.SubscriptionListFragment;
import com.belrazo.binder.ui.timeline.subscriptions.SubscriptionListPresenter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.core.webapp.WebAppManagerFactory;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline: the user's binders under a filter the bar's right button picks, the Subscriptions row at the
 * head, which opens the subscription list over the binders.
 */
public class TimelineFragment extends MvpFragment<TimelinePresenter> implements TimelineView,
        SimpleBarConfigurationFactory, View.OnClickListener, SubscriptionListFragment.ActionListener {

    /**
     * Lets onSwitchToTimeline find the child fragment that openSubscriptionList added.
     */
    private static final String SUBSCRIPTIONS_TAG = "subscription_list_fragment";

    private TimelineAdapter adapter;
    private ListView listView;
    private View subscriptionsContainer;
    private ActionBarView actionBar;
    /**
     * Remembered so that a status reported before the bar exists still sets its title in
     * configure.
     */
    private int connectionStatus = TimelinePresenterImpl.CONNECTED;
    /**
     * The ringtone now playing, or null; stopRing clears it.
     */
    private Ringtone ringtone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TimelinePresenterImpl();
        // The presenter is created here but gets this view only in onViewCreated, after the list
        // and adapter exist.
        mPresenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_timeline, container, false);
        subscriptionsContainer = mRootView.findViewById(R.id.timeline_subscriptions);
        listView = (ListView) mRootView.findViewById(R.id.timeline_list);
        adapter = new TimelineAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.onItemClick(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.onItemLongClick(adapter.getItem(position));
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Stops any ring so it does not outlive the screen.
        stopRing();
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTabletMasterView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.showLeftButtonAsNormal(R.string.Close);
                actionBarView.showRightButtonAsNormal(R.string.Filter);
                // Reapplies the last status, since updateConnectionStatus changes no title while
                // the bar is null.
                updateConnectionStatus(connectionStatus);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (v.getId() == R.id.btn_right_text) {
            // The right button asks the presenter for the filters.
            mPresenter.loadFilters();
        }
    }

    @Override
    public void setListItems(List<UserBinder> itemList) {
        // With notifications off, clearing does not redraw an empty list; addOrUpdate redraws once
        // with the new items.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addOrUpdate(itemList);
    }

    @Override
    public void notifyItemsAdded(List<UserBinder> itemList) {
        // Added and updated items take the same path, since addOrUpdate replaces binders already
        // listed and appends new ones before re-sorting.
        adapter.addOrUpdate(itemList);
    }

    @Override
    public void notifyItemsUpdated(List<UserBinder> itemList) {
        adapter.addOrUpdate(itemList);
    }

    @Override
    public void notifyItemsDeleted(List<UserBinder> itemList) {
        // Each binder is removed with notifications off, and the list is redrawn once for the
        // whole batch.
        adapter.setNotifyOnChange(false);
        for (UserBinder binder : itemList) {
            adapter.remove(binder);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifySubscriptionsUpdated() {
        // Only a redraw is needed: the Subscriptions row reads its names and unread count in
        // bindView.
        adapter.notifyDataSetChanged();
    }

    /** Shows the subscription list over the binders, driven by its presenter; its back button comes back here. */
    @Override
    public void openSubscriptionList() {
        SubscriptionListFragment fragment = new SubscriptionListFragment();
        // A new presenter over the sorted subscription app manager is built for each opening and
        // bound to the fragment through setView.
        new SubscriptionListPresenter(WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager())
                .setView(fragment);
        fragment.setActionListener(this);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.timeline_subscriptions, fragment, SUBSCRIPTIONS_TAG).commitNow();
        subscriptionsContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onSwitchToTimeline() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SUBSCRIPTIONS_TAG);
        // With no subscription list present, only the visibility is switched back.
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        subscriptionsContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /** A subscription app picked in two panes: its home page opens beside the timeline's activity. */
    @Override
    public void onItemClicked(String id) {
        for (SubscriptionApp app : WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager()
                .getSubscriptionApps()) {
            // Every app whose id equals the picked one opens its home page.
            if (app.getId().equals(id)) {
                WebAppActivity.startSubscriptionAppPage(getContext(),
                        ApplicationDelegate.getInstance().getSubscriptionAppHomeUrl(id),
                        getString(R.string.Subscriptions), app.getName());
            }
        }
    }

    /** Opens the binder's chat screen, as ChatController hands it out. */
    @Override
    public void openBinder(UserBinder binder) {
        open(BinderFragment.class, binder);
    }

    @Override
    public void openMeetInfo(UserBinder binder) {
        // The ring stops before the meet screen opens.
        stopRing();
        open(LiveMeetFragment.class, binder);
    }

    private void open(Class<? extends Fragment> fragmentClass, UserBinder binder) {
        UserBinderVO binderVO = new UserBinderVO();
        // The binder is copied into a parcelable VO under "UserBinderVO" for the fragment opened
        // in the host activity.
        binderVO.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                fragmentClass, args);
    }

    /** The binder's settings: favorite or not, and, for an invitation, declining it. */
    @Override
    public void showBinderSettings(final UserBinder binder) {
        final boolean favorite = binder.isFavorite();
        List<String> items = new ArrayList<>();
        items.add(getString(favorite ? R.string.Remove_from_Favorites : R.string.Add_to_Favorites));
        // Decline is listed only for an invitation, so it can only be the second item.
        if (binder.getStatus() == UserBinder.STATUS_INVITED) {
            items.add(getString(R.string.Decline));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(BinderUtil.getDisplayTitle(binder))
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is always the favorite toggle; any other index can only be
                        // Decline. For an invited favorite, the items are Remove from Favorites
                        // and Decline, and which 1 declines it.
                        if (which == 0) {
                            mPresenter.markAsFavorite(binder, !favorite);
                        } else {
                            mPresenter.declineBinder(binder);
                        }
                    }
                })
                .show();
    }

    /** The bar's title tells whether the timeline is connected. */
    @Override
    public void updateConnectionStatus(int status) {
        connectionStatus = status;
        if (actionBar != null) {
            actionBar.setTitle(status == TimelinePresenterImpl.CONNECTED ? R.string.Timeline : R.string.Connecting);
        }
    }

    /** The filter dropdown: All, Favorites, Unread and the categories, with their counts; a pick filters the list. */
    @Override
    public void showFilters(List<UserCategory> filterItems) {
        final FilterListAdapter filters = new FilterListAdapter(getContext());
        filters.addAll(filterItems);
        // Counts come from all of the presenter's items, not only the filtered rows, and the
        // current filter is shown as checked.
        filters.updateTotalNumbers(mPresenter.getAllItems());
        filters.setCheckedCategory(mPresenter.getFilter());
        new AlertDialog.Builder(getContext())
                .setAdapter(filters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row's category becomes the presenter's filter.
                        mPresenter.setFilter(filters.getItem(which));
                    }
                })
                .show();
    }

    /** Rings with the device's ringtone for the meet the user is invited to, until the meet opens. */
    @Override
    public void startRing(UserBinder binder) {
        // Any ring already playing is stopped first, so only one ringtone plays at a time.
        stopRing();
        ringtone = RingtoneManager.getRingtone(getContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone can return null; then nothing rings.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopRing() {
        if (ringtone != null) {
            ringtone.stop();
            // Cleared so repeated calls do nothing.
            ringtone = null;
        }
    }

    @Override
    public void onDeclineBinderSuccess(InviteesVO invite) {
        // Only a short toast confirms the decline.
        Toast.makeText(getContext(), R.string.Invitation_declined, Toast.LENGTH_SHORT).show();
    }
}
