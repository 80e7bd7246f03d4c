/*
 * Connects a MemberRequestsView to a feeds interactor for one binder. initialize builds the
 * interactor around the binder id and registers on the event bus; onViewCreate subscribes to
 * pending invites and hands them to the view; the interactor's created and updated callbacks are
 * forwarded to the view. Approve and deny set a feed's status to 20 or 30 through the interactor,
 * one call per feed even in the bulk forms. initialize must run before onViewCreate, and cleanup
 * undoes both the interactor and the bus registration.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements BinderFeedsInteractor.OnBinderFeedCallback, MemberRequestsPresenter {

    private static final String TAG = MemberRequestsPresenterImpl.class.getSimpleName();
    private MemberRequestsView view;
    private BinderFeedsInteractor interactor;
    /**
     * Carries only the binder id; getBinder returns it, and it stays null if initialize never ran.
     */
    private BinderObject binderObject;

    @Override
    public void initialize(UserBinderVO userBinderVO) {
        interactor = new BinderFeedsInteractorImpl();
        UserBinder binder = userBinderVO.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        interactor.init(binderObject, this);
        // Registering lets subscribeEvents receive ActionEvents until cleanup unregisters.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");
        if (interactor != null) {
            // Nulling the interactor makes later approve, deny and onViewCreate calls do nothing.
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // Close the view once the current user is neither owner nor delegate
        if (event.getId() == 153) {
            // The tag is taken as the current user's member record; a null tag, or a view already
            // detached by onViewDestroy, leaves nothing to close.
            BinderMember self = (BinderMember) event.getTag();
            if (self != null) {
                if (!self.isDelegate() && !self.isOwner() && view != null) {
                    view.close();
                }
            }
        }
    }

    @Override
    public void onViewCreate(MemberRequestsView view) {
        this.view = view;

        if (interactor != null) {
            // The callback reads the outer view field when results arrive, so results after
            // onViewDestroy are dropped; the collection is copied into a list because setListItems
            // takes a List. Errors are only logged, leaving the list empty.
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> binderFeeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    if (MemberRequestsPresenterImpl.this.view != null && binderFeeds != null) {
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<>(binderFeeds));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }


    @Override
    public BinderObject getBinder() {
        return binderObject;
    }

    @Override
    public void denyInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // Status 30 is the rejected value the rows display; the result is only logged, and any
            // redraw of the row comes through onBinderFeedsUpdated.
            interactor.setFeedStatus(feed, 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Approve a pending request.
     *
     * @param feed The request to be approved.
     */
    @Override
    public void approveInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // Status 20 is the approved value the rows display; as with deny, the callback only
            // logs.
            interactor.setFeedStatus(feed, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, message);
                }
            });

        }
    }

    @Override
    public void denyAllRequests(List<BinderFeed> feeds) {
        // Issues one status change per feed with no batching; a null list does nothing and an
        // empty one sends nothing.
        Log.i(TAG, "denyAllRequests()");
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveAllRequests(List<BinderFeed> feeds) {
        Log.i(TAG, "approveAllRequests()");
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                approveInviteRequest(feed);
            }
        }
    }


    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // The view applies its pending filter to these, so only status 10 feeds become rows.
        if (view != null) {
            view.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        if (view != null) {
            view.notifyItemsUpdated(feeds);
        }
    }
}
