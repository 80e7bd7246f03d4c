/*
 * Callbacks the edit profile presenter uses to show the user's data and avatar and to close the
 * screen.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

public interface EditProfileView extends MvpView {

    void updateAvatarView(UserObject user);

    void showCurrentUserInfo(UserObject user);

    void onClose();
}
