/*
 * Shows who has read one feed, as a list in a RecyclerView. onViewCreated unwraps the feed from
 * the BinderFeedVO argument, creates a ReadReceiptsPresenterImpl, initializes it with the feed's
 * binder object, attaches this view and asks for the feed's read receipts. The presenter answers
 * through setReadStatus with a full list and through onUserEnterBinder with one user's status.
 * onDestroyView cleans the presenter up.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsDetailFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, ReadReceiptsView {

    private RecyclerView recyclerView;
    private ReadReciptsAdapter adapter;
    private ReadReceiptsPresenter presenter;
    private BinderFeed feed;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ReadReceiptsPresenterImpl();
        // The list and adapter are in place before the fetch below, so the presenter's answers
        // find an adapter to fill.
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReadReciptsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        BinderFeedVO feedVO = Parcels.unwrap(getArguments().getParcelable("BinderFeedVO"));
        // If the argument yields no feed, the presenter is never initialized or attached and the
        // list stays empty.
        if (feedVO != null) {
            feed = feedVO.toBinderFeed();
            if (feed != null) {
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);
                presenter.fetchReadReceipts(feed);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter made for this view goes with it, and its interactor stops hearing the binder.
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Info);
                actionbar.showLeftButtonAsImage(R.drawable.ic_chevron_left);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_image) {
            // The left chevron finishes the whole activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void setReadStatus(List<BinderInteractor.ReadStatus> readStatus) {
        // Hands the adapter the full status list and then tells it to redraw; both steps are
        // skipped while adapter is null.
        if (adapter != null) {
            adapter.setReadStatuses(readStatus);
            adapter.changeDataSet();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (adapter != null) {
            // One user's status change goes to the adapter, which handles that single entry.
            adapter.onUserEnterBinder(readStatus);
        }
    }
}
