/*
 * Presenter that sends new avatar images to the shared profile interactor and shows the largest
 * one in its view. initialize must run before updateUserAvatar, which throws once cleanup has
 * cleared the interactor. While no view is attached, updates still reach the interactor but skip
 * the view refresh.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

public class AddAvatarPresenterImpl implements AddAvatarPresenter {
    private static final String TAG = AddAvatarPresenterImpl.class.getSimpleName();
    private AddAvatarView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void param) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(AddAvatarView view) {
        this.view = view;
        if (this.view == null)
            throw new IllegalStateException("mView must not be null");
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void updateUserAvatar(String avatar1x, String avatar2x, String avatar4x) {
        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        // No callback is passed, so the view below shows the 4x image at once, without waiting for
        // any result.
        interactor.updateUserProfilePicture(avatar1x, avatar2x, avatar4x, null);
        if (view != null) {
            view.updateAvatarView(avatar4x);
        }
    }
}
