package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

/**
 * Screen contract of adding an avatar.
 */
public interface AddAvatarView extends MvpView {

    void updateAvatarView(String avatar4x);
}
