/*
 * Fetches the read status of each member for one feed and hands it to a ReadReceiptsView, with
 * progress and error display around the request. initialize must run before onViewCreate, because
 * onViewCreate builds the interactor from the stored BinderObject and loads it by its object id.
 * Until onViewCreate runs, and again after cleanup, the interactor is null and fetchReadReceipts
 * sends no request. Of the binder callbacks this class receives as the interactor's listener, only
 * onUserEnterBinder reaches the view.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class ReadReceiptsPresenterImpl implements BinderInteractor.OnBinderCallback, ReadReceiptsPresenter {
    private BinderObject binderObject;
    private ReadReceiptsView view;
    private BinderInteractor interactor;

    @Override
    public void initialize(BinderObject data) {
        binderObject = data;
    }

    @Override
    public void fetchReadReceipts(BinderFeed binderFeed) {
        if (view != null) {
            view.showProgress();
        }

        if (interactor != null) {
            interactor.fetchFeedStatus(binderFeed, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                public void handleResponse(List<BinderInteractor.ReadStatus> response) {
                    // When the response is null or no view is attached, the view is left
                    // unchanged.
                    if (response != null && view != null) {
                        view.hideProgress();
                        view.setReadStatus(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorMessage);
                    }
                }

                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> statuses) {
                    // Completion is routed through handleResponse, so the list reaches the view
                    // only on this path.
                    handleResponse(statuses);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // With the interactor cleared, later fetches skip the request until onViewCreate
            // creates a new one.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ReadReceiptsView view) {
        this.view = view;
        interactor = new BinderInteractorImpl(binderObject);
        // Registering this presenter as listener comes before load, so callbacks raised by the
        // load reach it.
        interactor.init(this);
        interactor.load(binderObject.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {

    }

    public void onBinderLoadSuccess(boolean success) {
    }

    public void onBinderLoadFailed(int errCode, String errMsg) {
    }

    public void onBinderLoadError(int errCode, String errMsg) {
    }

    public void onBinderUpToDate() {
    }

    public void onBinderUpToDateFailed(int errCode, String errMsg) {
    }

    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    public void onBinderMembersUpdated(List<BinderMember> members) {
    }

    public void onBinderMembersDeleted(List<BinderMember> members) {
    }

    public void onBinderThumbnailUpdated() {
    }

    public void onBinderUpdated() {
    }

    public void onBinderDeleted() {
    }

    public void onBinderMemberTyping(BinderMember member, long feedID) {
    }

    /**
     * Forwards a member entering the binder so the view can update that member's read time live.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (view != null) {
            view.onUserEnterBinder(status);
        }
    }
}
