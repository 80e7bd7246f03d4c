/*
 * Hosts the subscription list: it owns the adapter, lets a presenter decide what is shown, and
 * sends item taps to a listener on tablets or to a web page activity on phones. The presenter
 * arrives through setPresenter and is told about visibility from onStart, onStop and
 * setUserVisibleHint, which is when it pushes lists through showSubscriptionApps. Because the
 * fragment instance is retained, appContext and the adapter survive configuration changes, while
 * onCreateView rebuilds the views and reattaches the same adapter. Back and item taps reach the
 * host through ActionListener.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.util.Log;

import java.util.List;

public class SubscriptionListFragment extends MXFragment implements SubscriptionListContract.View {
    private static final String TAG = SubscriptionListFragment.class.getSimpleName();

    private Context appContext;
    private SubscriptionListContract.Presenter presenter;
    private SubscriptionListAdapter adapter;
    /**
     * Set by the host; every use is null-checked, so taps do nothing until a listener is attached.
     */
    private ActionListener actionListener;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click listener sits on the whole action bar, so the id check lets only the left
            // text button switch back to the timeline.
            if (v.getId() == R.id.btn_left_text) {
                if (actionListener != null) {
                    actionListener.onSwitchToTimeline();
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick(position={})...", position);

            SubscriptionApp subscriptionApp = (SubscriptionApp) adapter.getItem(position);
            // The selection is recorded and redrawn before navigating so that the two-pane
            // highlight follows the click.
            adapter.setSelectedId(subscriptionApp.getId());
            adapter.notifyDataSetChanged();

            // On tablets the host shows the page next to the list. On phones a web activity opens
            // with the app's home URL, the Subscriptions title and the app name.
            if (AndroidUtils.isTablet(getContext())) {
                if (actionListener != null) {
                    actionListener.onItemClicked(subscriptionApp.getId());
                }
            } else {
                WebAppActivity.startSubscriptionAppPage(appContext, ApplicationDelegate.getInstance().getSubscriptionAppHomeUrl(subscriptionApp.getId()), ApplicationDelegate.getString(R.string.Subscriptions), subscriptionApp.getName());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, so that the click listener can start WebAppActivity and
        // the rows inflate without holding an activity that a rotation destroys.
        appContext = getContext().getApplicationContext();
        adapter = new SubscriptionListAdapter(appContext);
        // Retaining the instance keeps the adapter, the presenter and the listener across
        // rotations, so a new ListView gets the data that is already loaded.
        setRetainInstance(true);
        Log.d(TAG, "onCreate...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart...");
        // Visibility changes that occur before setPresenter are not replayed; the presenter learns
        // the state only from later calls.
        if (presenter != null) {
            presenter.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop...");
        if (presenter != null) {
            presenter.setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView...");
        View root = inflater.inflate(R.layout.fragment_subscription_list, container, false);

        ActionBarView actionBar = (ActionBarView) root.findViewById(R.id.subscription_action_bar);
        actionBar.setTitle(R.string.Subscriptions);

        // Tablets show the back control without a label; phones label it Timeline.
        if (AndroidUtils.isTablet(getContext())) {
            actionBar.showDefaultBackButton("");
        } else {
            actionBar.showDefaultBackButton(R.string.Timeline);
        }

        actionBar.hideRightButton();
        actionBar.setOnClickListener(backClickListener);

        ListView listView = (ListView) root.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setPresenter(SubscriptionListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSubscriptionApps(List<SubscriptionApp> subscriptionApps) {
        // The adapter keeps this list by reference, and the notify makes the ListView rebind its
        // rows from it.
        adapter.setSubscriptionApps(subscriptionApps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the hint straight to the presenter without calling the superclass
        // implementation.
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (presenter != null) {
            presenter.setVisible(isVisibleToUser);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public interface ActionListener {
        void onSwitchToTimeline();
        void onItemClicked(String id);
    }
}
