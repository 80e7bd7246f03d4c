package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of joining an org: accept or decline its invitation.
 */
public interface JoinBusinessOrgPresenter extends MvpPresenter<JoinBusinessOrgView, Void> {

    void joinNow(String orgId);

    void decline(String orgId);
}
