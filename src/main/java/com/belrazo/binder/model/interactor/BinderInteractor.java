package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * One binder, loaded from the server: its members, settings and the changes to them.
 */
public interface BinderInteractor extends Interactor {

    /** Hears how loading the binder went and what changes in it afterwards. */
    interface OnBinderCallback {
        void onBinderLoadSuccess(boolean isUpToDate);

        void onBinderLoadFailed(int code, String message);

        void onBinderLoadError(int code, String message);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int code, String message);

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        void onBinderDeleted();

        /** Another member is typing (time: when, in ms). */
        void onBinderMemberTyping(BinderMember member, long time);

        /** Another member read the binder. */
        void onUserEnterBinder(ReadStatus status);
    }

    /** Hears the binder's transactions that were created, updated or deleted. */
    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> transactions);

        void onBinderTransactionsUpdated(List<BinderTransaction> transactions);

        void onBinderTransactionsDeleted(List<BinderTransaction> transactions);
    }

    /** When a member last read the binder. */
    class ReadStatus {
        public BinderMember member;
        public long timestamp;
        /** The time is the member's own read time (not a feed's time standing in for it). */
        public boolean exacttime;
    }

    void loadBinder(String binderId, Interactor.Callback<BinderObject> callback);

    boolean isMeetAutoRecordingEnabled();

    void cleanup();

    /** Starts telling the callback (may be null) how loading goes and what changes. */
    void init(OnBinderCallback callback);

    void setOnTransactionCallback(OnTransactionCallback callback);

    /** Loads the binder; the OnBinderCallback hears the result. */
    void load(UserBinder binder, Interactor.Callback<Void> callback);

    void load(String binderId, Interactor.Callback<Void> callback);

    /** The loaded binder. */
    BinderObject getBinder();

    /** The address that posts mail into the binder. */
    String getBinderEmail();

    /** Whether the signed-in user may post in the binder. */
    boolean canWrite();

    void updateDescription(String description, Interactor.Callback<Void> callback);

    /** Tells the other members the user is typing. */
    void sendTypingIndication(Interactor.Callback<Void> callback);

    /** Posts the user's next items without notifying the members. */
    void setSendNotificationOff(boolean off);

    /** Hands back the members; later changes reach the OnBinderCallback. */
    void subscribeMembers(Interactor.Callback<List<BinderMember>> callback);

    /** Hands back the members (with teams expanded or not). */
    void retrieveMembers(boolean expandTeams, Interactor.Callback<List<BinderMember>> callback);

    void fetchBots(Interactor.Callback<List<Bot>> callback);

    /**
     * Adds the users the emails name (a new user for an address no user has) and the users of the ids to the binder
     * as editors, leaving out those already in it; a member feed (type 500) tells of the added.
     */
    void inviteMembers(InviteesVO invitees, Interactor.Callback<Void> callback);

    /**
     * Hands back the owner's capabilities: "has_board_owner_delegate" (Boolean), "tags" (Map of String to String,
     * when the binder has tags) and "board_owner_privileges", "board_editor_privileges", "board_viewer_privileges"
     * (BinderMemberPrivileges).
     */
    void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback);

    /** Hands back the transactions; later changes reach the OnTransactionCallback. */
    void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback);

    /** Hands back who has read the feed, and when. */
    void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<ReadStatus>> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    /** Mails the public link of the resource to the addresses, with the message (may be null). */
    void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
                            Interactor.Callback<Void> callback);

    void deleteSignatureFile(SignatureFile file, Interactor.Callback<Void> callback);

    /** Deletes a to-do (a flow marked as one). */
    void deleteTodo(BinderFlow todo, Interactor.Callback<Void> callback);

    /** The recording of a meet binder with the sequence, or null. */
    BinderResource getMeetRecordResource(long sequence);
}
