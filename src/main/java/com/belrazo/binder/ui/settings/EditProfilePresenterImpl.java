/*
 * Presenter for the profile editing screen, working against the shared profile interactor.
 * onViewCreate needs initialize to have run and fills the view with the current user straight
 * away. save compares email and job title with the current user and sends them only when changed,
 * then closes the view. Avatar removal reports back through a callback, while avatar updates
 * refresh the view at once.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserProfileVO;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class EditProfilePresenterImpl implements EditProfilePresenter {
    private static final String TAG = EditProfilePresenterImpl.class.getSimpleName();
    private EditProfileView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void param) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void onViewCreate(EditProfileView view) {
        this.view = view;
        // The interactor is checked first because the view is filled from it right below.
        if (this.interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        if (this.view == null)
            throw new IllegalStateException("mView must not be null");

        this.view.showCurrentUserInfo(interactor.getCurrentUser());
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Leaves the interactor set, so the null checks below fail only if initialize never ran.
     */
    @Override
    public void cleanup() {

    }

    public void save(UserProfileVO vo) {
        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        final String oldEmail = interactor.getCurrentUser().getEmail();
        // An email changed to empty aborts the whole save before name and phone are sent. An email
        // left as it was passes even if it is empty.
        if (!StringUtils.equals(oldEmail, vo.getEmail())
                && TextUtils.isEmpty(vo.getEmail())) {
            Log.w(TAG, "<email> must not be null!");
            return;
        }

        // Name and phone are always sent, changed or not, with no callback.
        interactor.updateUserInfo(vo.getFirstName(), vo.getLastName(), vo.getPhoneNum(), null);
        if (!StringUtils.equals(oldEmail, vo.getEmail())) {
            interactor.updateUserEmail(vo.getEmail(), null);
        }

        // The job title is read after the earlier updates and is sent only when it differs.
        final String oldPosition = interactor.getCurrentUser().getJobTitle();
        if (!StringUtils.equals(oldPosition, vo.getPosition())) {
            interactor.updateJobTitle(vo.getPosition(), null);
        }
        if (view != null) {
            view.onClose();
        }
    }

    @Override
    public void removeUserAvatar() {
        // Unlike updateUserAvatar, the view refreshes only after the interactor reports
        // completion. Errors are shown to the user.
        interactor.clearUserProfilePicture(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.updateAvatarView(interactor.getCurrentUser());
                }
            }

            @Override
            public void onError(int errCode, String error) {
                Log.e(TAG, "removeUserAvatar: onError() called with: errorCode = {}, message = {}", errCode, error);
                if (view != null) {
                    view.showError(error);
                }
            }
        });
    }

    @Override
    public void updateUserAvatar(String avatar1x, String avatar2x, String avatar4x) {
        if (interactor == null)
            throw new IllegalStateException("mInteractor must not be null");

        interactor.updateUserProfilePicture(avatar1x, avatar2x, avatar4x, null);
        if (view != null) {
            view.updateAvatarView(interactor.getCurrentUser());
        }

    }

    @Override
    public boolean isOrgMember() {
        return interactor != null ? interactor.isOrgMember() : false;
    }

}
