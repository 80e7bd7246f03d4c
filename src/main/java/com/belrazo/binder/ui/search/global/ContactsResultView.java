package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The contacts search results: contacts, teams and org members found for a keyword, in one section.
 */
public interface ContactsResultView extends MvpView {

    void onSearchRequestSuccess(List<UserContact> contacts, String keyword);

    void onTeamSearchRequestSuccess(List<UserTeam> teams, String keyword);

    void onOrgSearchRequestSuccess(List<BizGroupMember> members);

    void clearLastResults();

    /** Opens the 1:1 chat with the invitee. */
    void startConversation(InviteesVO invitees);
}
