/*
 * Avatar presenter contract over AddAvatarView, with Void as its data type.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of adding an avatar.
 */
public interface AddAvatarPresenter extends MvpPresenter<AddAvatarView, Void> {

    /**
     * The shown callers pass the same path for all three sizes.
     */
    void updateUserAvatar(String avatar1x, String avatar2x, String avatar4x);
}
