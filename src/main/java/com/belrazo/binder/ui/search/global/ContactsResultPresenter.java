package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Define contacts search result presenter interface.
 */
public interface ContactsResultPresenter extends MvpPresenter<ContactsResultView, Void> {
    /**
     * Search contacts,teams according keyword
     *
     * @param keyword
     */
    void search(String keyword);

    /**
     * Start conversation with a user
     *
     * @param email
     * @param userId
     */
    void startConversation(String email, String userId);
}
