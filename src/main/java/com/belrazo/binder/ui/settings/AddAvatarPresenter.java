package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of adding an avatar.
 */
public interface AddAvatarPresenter extends MvpPresenter<AddAvatarView, Void> {

    void updateUserAvatar(String vendor1x, String vendor2x, String vendor4x);
}
