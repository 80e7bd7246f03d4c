/*
 * Declares the calls a presenter makes on the contacts screen. Whole lists come through
 * setListItems, and changes come through the added, updated and deleted notifications. It also
 * carries results of adding a contact and of invitee changes, the progress and failure steps of
 * starting calls and meets, and navigation to a chosen chat, call or meet.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A list of contacts or teams that a presenter fills and keeps up to date; it may pick invitees and start calls.
 */
public interface ContactsView extends MvpView {

    void setListItems(List<EntityBase> items);

    void notifyItemsAdded(List<EntityBase> items);

    void notifyItemsUpdated(List<EntityBase> items);

    void notifyItemsDeleted(List<EntityBase> items);

    void onAddContactSuccess(UserContact contact);

    /**
     * Only an error code comes back here, unlike the binder chooser's failure callback, which also
     * passes a message.
     */
    void onAddContactFailed(int errorCode);

    void onInviteeStateChanged(ContactInfo contact);

    void updateExistingList(boolean changed, ContactInfo<?> contact);

    void onUserOrgUpdated(boolean joined, String orgId);

    void setBots(List<BizGroupMember> bots);

    void navigateToChat(InviteesVO invitees, UserObject user);

    void navigateToCall(UserObject user);

    void showCallFailedAlert();

    void showAudioCallProgress();

    void showStartMeetProgress();

    void navigateToMeet();
}
