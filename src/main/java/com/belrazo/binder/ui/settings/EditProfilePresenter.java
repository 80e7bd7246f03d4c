/*
 * Contract for the profile editing presenter: saving edited fields, replacing or removing the
 * avatar, and checking org membership.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserProfileVO;

public interface EditProfilePresenter extends MvpPresenter<EditProfileView, Void> {

    void save(UserProfileVO vo);

    void updateUserAvatar(String avatar1x, String avatar2x, String avatar4x);

    void removeUserAvatar();

    boolean isOrgMember();
}
