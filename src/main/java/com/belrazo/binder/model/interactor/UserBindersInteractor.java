package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The signed-in user's binders and categories, kept live: subscribe delivers the binders once, then the
 * callback given to init hears the binders the server creates, updates or deletes.
 */
public interface UserBindersInteractor extends Interactor {

    interface OnUserBindersCallback {
        void onUserBindersCreated(List<UserBinder> binders);

        void onUserBindersUpdated(List<UserBinder> binders);

        void onUserBindersDeleted(List<UserBinder> binders);
    }

    void init(OnUserBindersCallback callback);

    void subscribe(Interactor.Callback<List<UserBinder>> callback);

    void loadCategories(Interactor.Callback<List<UserCategory>> callback);

    void markAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback);

    /** Declines the invitation to the binder, which leaves the user's binders; answers with who invited. */
    void declineBinder(UserBinder binder, Interactor.Callback<InviteesVO> callback);

    void cleanup();
}
