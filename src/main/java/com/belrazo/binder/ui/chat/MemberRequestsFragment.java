/*
 * Lists a binder's pending member invite and remove requests, each row with approve and deny
 * buttons, and offers approve all and deny all from the action bar's more menu. onCreate builds a
 * MemberRequestsPresenterImpl from the UserBinderVO argument, and onViewCreated sets up the
 * adapter before attaching this fragment to the presenter. The presenter then pushes pending feeds
 * into setListItems, and later changes into notifyItemsCreated and notifyItemsUpdated. Every
 * approve or deny, single or bulk, goes back through the presenter, which asks its interactor to
 * change that feed's status.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, MemberRequestsView {

    private ListView listView;
    /**
     * Holds only feeds that were pending when added; null until onViewCreated, so list callbacks
     * that arrive earlier are dropped.
     */
    private RequestsAdapter adapter;
    /**
     * Display title of the binder, read once in onCreate and never null after it; it is the third
     * format argument of every row's text.
     */
    private String binderTitle;

    /**
     * newView builds a row and stores its ViewHolder as the view's tag, and bindView reads that
     * tag back to fill the row for a given position.
     */
    private class RequestsAdapter extends EnhancedArrayAdapter<BinderFeed> {

        public RequestsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            BinderFeed binderFeed = super.getItem(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bindFeed(binderFeed);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int layout) {
            ViewHolder viewHolder = new ViewHolder();
            // Inflated without a parent view, so the row is built on its own and the list attaches
            // it afterwards.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.approveButton = (BrandingButton) convertView.findViewById(R.id.btn_approve);
            viewHolder.denyButton = (Button) convertView.findViewById(R.id.btn_deny);
            convertView.setTag(viewHolder);
            return convertView;
        }

        /**
         * Acts as the click listener of both its buttons; the feed each button acts on travels in
         * that button's tag, set in bindFeed.
         */
        private class ViewHolder implements View.OnClickListener {
            TextView contentText;
            BrandingButton approveButton;
            Button denyButton;

            /**
             * Row text is built from the actor's name, the affected users' full names joined with
             * a comma and a space, the binder title and, for decided requests, the delegate's
             * name; for example two affected users A and B render as "A, B".
             */
            void bindFeed(BinderFeed feed) {
                if (feed != null) {
                    String senderName = BinderFeedUtil.getActorName(feed);
                    List<String> usernames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                    String userName = StringUtils.join(usernames, ", ");
                    String delegateName = null;
                    BinderMember delegate = feed.getDelegate();
                    if (delegate != null) {
                        delegateName = UserNameUtil.getActorFullName(delegate);
                    }
                    // The approved and rejected strings take delegateName as an argument, so an empty
                    // string stands in when there is no delegate or it has no name.
                    if (StringUtils.isEmpty(delegateName)) {
                        delegateName = "";
                    }
                    // 1100: member invite request, 1110: member remove request;
                    // status 10: pending, 20: approved, 30: rejected
                    switch (feed.getType()) {
                        case 1100:
                            switch (feed.getStatus()) {
                                // Pending rows show both buttons and tag each with this feed, so
                                // onClick can tell which request to act on.
                                case 10:
                                    contentText.setText(ApplicationDelegate.getString(R.string.FR_invite_approve_request, senderName,
                                            userName, binderTitle));
                                    approveButton.setVisibility(View.VISIBLE);
                                    approveButton.setTag(feed);
                                    approveButton.setOnClickListener(this);
                                    denyButton.setVisibility(View.VISIBLE);
                                    denyButton.setTag(feed);
                                    denyButton.setOnClickListener(this);
                                    break;
                                // Decided rows hide both buttons; a recycled row may have shown
                                // them for a pending feed, so each branch sets visibility itself
                                // instead of relying on the inflated layout.
                                case 20:
                                    contentText.setText(ApplicationDelegate.getString(R.string.FR_invite_approved, senderName,
                                            userName, binderTitle, delegateName));
                                    approveButton.setVisibility(View.GONE);
                                    denyButton.setVisibility(View.GONE);
                                    break;
                                case 30:
                                    contentText.setText(ApplicationDelegate.getString(R.string.FR_invite_rejected, senderName,
                                            userName, binderTitle, delegateName));
                                    approveButton.setVisibility(View.GONE);
                                    denyButton.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        case 1110:
                            switch (feed.getStatus()) {
                                case 10:
                                    String html = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, senderName,
                                            userName, binderTitle);
                                    contentText.setText(html);
                                    approveButton.setVisibility(View.VISIBLE);
                                    approveButton.setTag(feed);
                                    approveButton.setOnClickListener(this);
                                    denyButton.setVisibility(View.VISIBLE);
                                    denyButton.setTag(feed);
                                    denyButton.setOnClickListener(this);
                                    break;
                                case 20:
                                    contentText.setText(ApplicationDelegate.getString(R.string.FR_remove_approved, senderName,
                                            userName, binderTitle, delegateName));
                                    approveButton.setVisibility(View.GONE);
                                    denyButton.setVisibility(View.GONE);
                                    break;
                                case 30:
                                    contentText.setText(ApplicationDelegate.getString(R.string.FR_remove_rejected, senderName,
                                            userName, binderTitle, delegateName));
                                    approveButton.setVisibility(View.GONE);
                                    denyButton.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // The same holder listens to both buttons, so the view id decides between approve
                // and deny, and the tag set in bindFeed supplies the feed.
                int id = v.getId();
                if (id == R.id.btn_approve) {
                    approveRequest((BinderFeed) v.getTag());
                } else if (id == R.id.btn_deny) {
                    denyRequest((BinderFeed) v.getTag());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onViewCreated hands it this view.
        mPresenter = new MemberRequestsPresenterImpl();
        UserBinderVO userBinderVO = null;
        // Without arguments or a wrapped UserBinderVO the presenter stays uninitialized, so it has
        // no interactor, getBinder returns null and no requests load.
        if (super.getArguments() != null) {
            userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }
        if (userBinderVO != null) {
            mPresenter.initialize(userBinderVO);
        }
        binderTitle = BinderUtil.getDisplayTitle(mPresenter.getBinder());
        // Falls back to an empty title so the row strings get an empty string instead of null.
        if (binderTitle == null) {
            binderTitle = "";
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter must exist before the presenter receives this view, since the presenter
        // starts the pending-invite subscription there and setListItems drops results while
        // adapter is null.
        adapter = new RequestsAdapter(getContext());
        listView.setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The back button and the more image set up here are handled in onClick below.
                actionbar.setTitle(R.string.FR_Member_Requests);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsImage(R.drawable.button_more);
            }
        };
    }

    @Override
    public synchronized void setListItems(List<BinderFeed> binderFeeds) {
        if (adapter != null && binderFeeds != null) {
            adapter.setNotifyOnChange(false);
            for (BinderFeed feed : binderFeeds) {
                if (feed.getStatus() == 10) {
                    adapter.add(feed);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void notifyItemsCreated(List<BinderFeed> feeds) {
        // New feeds go through the same pending filter, so a created feed that is already decided
        // is not shown.
        setListItems(feeds);
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public synchronized void notifyItemsUpdated(List<BinderFeed> binderFeeds) {
        // Adds and removes no rows; it only redraws, so each row rebinds from whatever status its
        // feed now holds.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left text button closes the screen and the right image button opens the approve all
        // / deny all menu.
        if (id == R.id.btn_left_text) {
            close();
        } else if (id == R.id.btn_right_image) {
            showPopupMenu(v);
        }
    }

    private void showPopupMenu(View v) {
        android.widget.PopupMenu pop = new android.widget.PopupMenu(getContext(), v);
        pop.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    // Item ids 0 and 1 are the ones given to the two add calls below.
                    case 0:
                        approveAllPendingRequests();
                        break;
                    case 1:
                        denyAllPendingRequests();
                        break;
                }
                return false;
            }
        });
        pop.getMenu().add(0, 0, 0, R.string.FR_Approve_All);
        pop.getMenu().add(0, 1, 0, R.string.FR_Deny_All);
        pop.show();
    }

    /**
     * Gathers the rows still pending at this moment; with no adapter the presenter receives an
     * empty list and nothing is sent.
     */
    private synchronized void denyAllPendingRequests() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int index = 0; index < count; index++) {
                BinderFeed feed = adapter.getItem(index);
                if (feed != null && feed.getStatus() == 10) {
                    feeds.add(feed);
                }
            }
        }
        if (mPresenter != null) {
            mPresenter.denyAllRequests(feeds);
        }
    }

    /**
     * Mirrors denyAllPendingRequests but sends approvals.
     */
    private synchronized void approveAllPendingRequests() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int index = 0; index < count; index++) {
                BinderFeed feed = adapter.getItem(index);
                if (feed != null && feed.getStatus() == 10) {
                    feeds.add(feed);
                }
            }
        }
        if (mPresenter != null) {
            mPresenter.approveAllRequests(feeds);
        }
    }

    /**
     * Single-row actions pass straight to the presenter, which sets status 30 on the feed for deny
     * and 20 for approve.
     */
    private void denyRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.denyInviteRequest(feed);
        }
    }

    private void approveRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.approveInviteRequest(feed);
        }
    }
}
