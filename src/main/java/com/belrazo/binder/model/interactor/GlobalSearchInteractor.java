package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.List;

/**
 * Searches what the signed-in user can reach by a keyword in the name; an empty keyword matches nothing.
 */
public interface GlobalSearchInteractor extends Interactor {

    /** The user's contacts whose names match. */
    void searchContacts(String keyword, Interactor.Callback<List<UserContact>> callback);

    /** The user's teams whose names match. */
    void searchTeams(String keyword, Interactor.Callback<List<UserTeam>> callback);

    /** The other members of the user's org whose names match. */
    void searchBusinessContacts(String keyword, Interactor.Callback<List<BizGroupMember>> callback);
}
