package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.squareup.otto.Subscribe;

/**
 * The global search screen: a query field that posts each keyword as the user types, over the contacts results and
 * their count (bus event 155).
 */
public class GlobalSearchFragment extends MXFragment implements ClearableEditText.OnEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_global_search, container, false);
        ((ClearableEditText) mRootView.findViewById(R.id.et_search)).setOnEventListener(this);
        if (getChildFragmentManager().findFragmentById(R.id.results_frame) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.results_frame, new ContactsResultFragment()).commit();
        }
        return mRootView;
    }

    @Override
    public void onTextChanged(String newText) {
        BusProvider.getInstance().post(new GlobalSearchEvent(newText));
    }

    /** The cleared text was already posted as an empty keyword. */
    @Override
    public void onTextCleared() {
    }

    /** The contacts results count in (155): shown above the results. */
    @Subscribe
    public void onActionEvent(ActionEvent event) {
        if (event.getId() == 155 && mRootView != null) {
            int count = (Integer) event.getTag();
            ((TextView) mRootView.findViewById(R.id.tv_result_count)).setText(
                    getResources().getQuantityString(R.plurals.x_results, count, count));
        }
    }
}
