/*
 * Presenter for the binder chooser. loadBinders hands the profile's binder list straight to the
 * view, while createBinder asks the profile interactor to create a personal room and reports the
 * outcome to the view.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * The binder chooser's presenter: the signed-in user's binders from the server, and new binders the user owns.
 */
public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements SelectBinderPresenter {

    @Override
    public void loadBinders() {
        // With no view attached the list is dropped, so loadBinders must be called again once a
        // view is set.
        if (mView != null) {
            mView.updateBinders(MyProfileInteractorImpl.getInstance().getUserBinders());
        }
    }

    @Override
    public void createBinder(String name) {
        // The callback comes first and the name second; both outcomes check mView, since the view
        // may be gone before the server answers.
        MyProfileInteractorImpl.getInstance().createPersonalRoom(new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (mView != null) {
                    mView.onNewBinderCreateSuccess(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.onNewBinderCreateFailed(errorCode, message);
                }
            }
        }, name);
    }
}
