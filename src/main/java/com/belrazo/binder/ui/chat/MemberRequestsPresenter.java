package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

/**
 * Drives the member requests of a binder: approving (status 20) or declining (30) them on the server.
 */
public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    /** The binder, or null before initialize. */
    BinderObject getBinder();

    void approveInviteRequest(BinderFeed feed);

    void denyInviteRequest(BinderFeed feed);

    void approveAllRequests(List<BinderFeed> feeds);

    void denyAllRequests(List<BinderFeed> feeds);
}
