/*
 * Contract for the teams list presenter: the view lifecycle comes from MvpPresenter, plus reports
 * when an invitee is checked or unchecked.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface TeamsPresenter extends MvpPresenter<ContactsView, Void> {

    void notifyInviteeAdded(ContactInfo item);

    void notifyInviteeRemoved(ContactInfo item);
}
