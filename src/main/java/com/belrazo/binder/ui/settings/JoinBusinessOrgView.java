package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Screen contract of joining an org.
 */
public interface JoinBusinessOrgView extends MvpView {

    void onClose();

    void openEmailVerify();
}
