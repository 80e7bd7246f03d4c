/*
 * Serves one binder of the core store. After a constructor, loadBinder or load sets binderId, its
 * queries and edits read or write store objects through sdk() and answer their callback at once.
 * load seeds typingTimes and readTimes, starts the ChildrenListener on the binder and registers
 * binderListener on the binder's parent. Member changes, transaction changes and the binder's own
 * updates then reach the callbacks given to init and setOnTransactionCallback. cleanup undoes
 * those registrations. The static helpers publicViewUrl and mailLink build and mail an item's
 * public links for any binder id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One binder, loaded from the core engine. Its members are objects of type "member" under it and its transactions
 * objects of type "transaction"; a member's "typing_time" and "accessed_time" tell when it last typed and read.
 */
public class BinderInteractorImpl implements BinderInteractor {

    /** A mail the server sent (its outbox): "email", "url", "message". */
    static final String TYPE_MAIL = "mail";

    /**
     * Set by a constructor, loadBinder or load, and cleared by cleanup. The store calls of the
     * instance methods key on it, and getBinder wraps it.
     */
    private String binderId;
    /**
     * Receives load results, member events, the binder's own updates and typing and reading
     * notices. Each use checks it for null, since init may never be called.
     */
    private OnBinderCallback binderCallback;
    /**
     * Gets transaction events from the listener; it is checked for null before each use.
     */
    private OnTransactionCallback transactionCallback;
    /** The typing and read times of the members last told, so only a new one is told. */
    private final Map<String, Long> typingTimes = new HashMap<>();
    /**
     * Same as typingTimes, for each member's accessed time. Both maps are keyed by member object
     * id and are not cleared by cleanup.
     */
    private final Map<String, Long> readTimes = new HashMap<>();
    /**
     * Once load starts it on the binder id, it gets each change already grouped by child type.
     * Members and transactions are wrapped as entities of this binder and sent to the matching
     * callback; other types, or a null callback, drop the change.
     */
    private final ChildrenListener listener = new ChildrenListener() {
        @Override
        void onChildrenChanged(String type, int change, List<String> ids) {
            if (MxBinderSdk.TYPE_MEMBER.equals(type) && binderCallback != null) {
                List<BinderMember> members = EntityBase.wrapAll(binderId, ids, BinderMember.class);
                if (change == CREATED) {
                    binderCallback.onBinderMembersCreated(members);
                } else if (change == DELETED) {
                    binderCallback.onBinderMembersDeleted(members);
                } else {
                    binderCallback.onBinderMembersUpdated(members);
                    // Only updates can carry a new typing_time or accessed time, so the comparison
                    // runs only here, with tell true so other members' changes are reported.
                    tellTypingAndReading(members, true);
                }
            } else if (BinderTransaction.TYPE.equals(type) && transactionCallback != null) {
                List<BinderTransaction> transactions = EntityBase.wrapAll(binderId, ids, BinderTransaction.class);
                if (change == CREATED) {
                    transactionCallback.onBinderTransactionsCreated(transactions);
                } else if (change == DELETED) {
                    transactionCallback.onBinderTransactionsDeleted(transactions);
                } else {
                    transactionCallback.onBinderTransactionsUpdated(transactions);
                }
            }
        }
    };

    /** Hears the binder object itself, among the children of its parent: its own properties changed. */
    private final MxBinderSdk.ObjectListener binderListener = new MxBinderSdk.ObjectListener() {
        @Override
        public void onObjectsCreated(List<String> ids) {
        }

        @Override
        public void onObjectsUpdated(List<String> ids) {
            // Registered on the parent, it also hears sibling updates, so only a batch containing
            // this binder's id counts. Created and deleted events are ignored.
            if (ids.contains(binderId) && binderCallback != null) {
                binderCallback.onBinderUpdated();
            }
        }

        @Override
        public void onObjectsDeleted(List<String> ids) {
        }
    };
    /**
     * The object binderListener is registered on; load moves the registration to the current
     * binder's parent.
     */
    private String binderParentId;

    public BinderInteractorImpl() {
    }

    /**
     * A null binder leaves the id null until loadBinder or load sets it.
     */
    public BinderInteractorImpl(BinderObject binder) {
        binderId = binder == null ? null : binder.getObjectId();
    }

    @Override
    public void loadBinder(String binderId, Interactor.Callback<BinderObject> callback) {
        // Checks only that the id names a binder. Unlike load, it registers no listeners and does
        // not tell binderCallback.
        if (!MxBinderSdk.TYPE_BINDER.equals(sdk().getType(binderId))) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            return;
        }
        this.binderId = binderId;
        Callbacks.done(callback, getBinder());
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        // False when the property is missing or is not a Boolean.
        return Boolean.TRUE.equals(sdk().getProperty(binderId, "auto_recording"));
    }

    @Override
    public void cleanup() {
        // Both listeners are unregistered before the callbacks and the id are dropped.
        listener.stop();
        sdk().removeListener(binderParentId, binderListener);
        binderCallback = null;
        transactionCallback = null;
        binderId = null;
    }

    @Override
    public void init(OnBinderCallback callback) {
        binderCallback = callback;
    }

    @Override
    public void setOnTransactionCallback(OnTransactionCallback callback) {
        transactionCallback = callback;
    }

    @Override
    public void load(UserBinder binder, Interactor.Callback<Void> callback) {
        // A null UserBinder passes a null id through the same check as any other id.
        load(binder == null ? null : binder.getBinderId(), callback);
    }

    /** The store answers at once, so a loaded binder is always up to date. */
    @Override
    public void load(String binderId, Interactor.Callback<Void> callback) {
        // A failure is told to both binderCallback and the per-call callback.
        if (!MxBinderSdk.TYPE_BINDER.equals(sdk().getType(binderId))) {
            if (binderCallback != null) {
                binderCallback.onBinderLoadFailed(MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            }
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
            return;
        }
        // The id must be set first, because getBinder wraps it to list the members.
        this.binderId = binderId;
        // Seeds typingTimes and readTimes with tell false, so times present at load are not
        // announced; only later increases are.
        tellTypingAndReading(getBinder().getMembers(), false);
        listener.start(binderId);
        // The registration on the previous parent is removed before the new parent is looked up,
        // so loading another binder does not leave binderListener on the old one.
        sdk().removeListener(binderParentId, binderListener);
        binderParentId = sdk().getParentId(binderId);
        sdk().addListener(binderParentId, binderListener);
        if (binderCallback != null) {
            binderCallback.onBinderLoadSuccess(true);
        }
        Callbacks.done(callback, null);
    }

    @Override
    public BinderObject getBinder() {
        // Builds a new entity holding only the ids on every call; nothing is cached here.
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        binder.setId(binderId);
        return binder;
    }

    @Override
    public String getBinderEmail() {
        // Any non-null value is returned in its string form; a missing property gives null.
        Object email = sdk().getProperty(binderId, "email");
        return email == null ? null : email.toString();
    }

    @Override
    public boolean canWrite() {
        return getBinder().canWrite();
    }

    @Override
    public void updateDescription(String description, Interactor.Callback<Void> callback) {
        // Fails before writing when the user cannot write; only the description key is changed.
        if (!canWrite()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot edit " + binderId);
            return;
        }
        sdk().updateObject(binderId, Collections.singletonMap("description", description));
        Callbacks.done(callback, null);
    }

    @Override
    public void sendTypingIndication(Interactor.Callback<Void> callback) {
        // Stores the current time on the user's own member. Other instances hear it as a member
        // update and report it through tellTypingAndReading when it is newer than their stored
        // time.
        updateMyself("typing_time", System.currentTimeMillis(), callback);
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        // Passes no callback, and Callbacks ignores a null one, so a non-member gets no error
        // here.
        updateMyself("send_notification_off", off, null);
    }

    @Override
    public void subscribeMembers(Interactor.Callback<List<BinderMember>> callback) {
        retrieveMembers(false, callback);
    }

    @Override
    public void retrieveMembers(boolean expandTeams, Interactor.Callback<List<BinderMember>> callback) {
        if (checkBinder(callback)) {
            // Answers with the member list when the id names a binder; otherwise checkBinder has
            // already reported not found.
            Callbacks.done(callback, getBinder().getMembers());
        }
    }

    @Override
    public void fetchBots(Interactor.Callback<List<Bot>> callback) {
        if (!checkBinder(callback)) {
            return;
        }
        List<Bot> bots = new ArrayList<>();
        for (BinderMember member : getBinder().getMembers()) {
            // Members whose login type is 100 are wrapped as bots of this binder; when there are
            // none, the list is empty.
            if (member.getLoginType() == 100) {
                bots.add(EntityBase.wrap(binderId, member.getId(), Bot.class));
            }
        }
        Callbacks.done(callback, bots);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, Interactor.Callback<Void> callback) {
        BinderMember me = getBinder().getMyselfInBinder();
        if (!canWrite()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot invite into " + binderId);
            return;
        }
        List<String> users = new ArrayList<>();
        if (invitees.getEmails() != null) {
            for (String email : invitees.getEmails()) {
                // Each email becomes a user id, so emails and user ids are deduplicated together
                // below.
                users.add(MyProfileInteractorImpl.userOfEmail(email));
            }
        }
        if (invitees.getUserIds() != null) {
            users.addAll(invitees.getUserIds());
        }
        Set<String> inBinder = new HashSet<>();
        for (BinderMember member : getBinder().getMembers()) {
            inBinder.add(member.getUserId());
        }
        List<String> added = new ArrayList<>();
        for (String user : users) {
            // add returns false for a user who is already a member or was already listed earlier
            // in this call. Example: members {u1} and invitees u1, u2, u2 create one member, for
            // u2.
            if (inBinder.add(user)) {
                Map<String, Object> member = new HashMap<>();
                member.put("user_id", user);
                member.put("access_type", BinderMember.ACCESS_EDITOR);
                member.put("inviter_id", me.getUserId());
                // New members are editors carrying the inviter's user id; the object ids returned
                // by createObject are collected for the feed.
                added.add(sdk().createObject(MxBinderSdk.TYPE_MEMBER, binderId, member));
            }
        }
        // A feed is posted only when at least one member was created; an invite made entirely of
        // duplicates still completes.
        if (!added.isEmpty()) {
            BinderFeedsInteractorImpl.post(binderId, me, 500,
                    Collections.<String, Object>singletonMap("effected_users", added));
        }
        Callbacks.done(callback, null);
    }

    @Override
    public void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback) {
        if (!checkBinder(callback)) {
            return;
        }
        Map<String, Object> caps = new HashMap<>();
        boolean hasDelegate = false;
        for (BinderMember member : getBinder().getMembers()) {
            // An OR across members: one delegate makes it true, and no members leaves it false.
            hasDelegate |= member.isDelegate();
        }
        caps.put("has_board_owner_delegate", hasDelegate);
        // Tags are copied into a new map only when the property is a Map; otherwise the key is
        // absent from the answer.
        if (sdk().getProperty(binderId, "tags") instanceof Map) {
            caps.put("tags", new HashMap<>((Map<?, ?>) sdk().getProperty(binderId, "tags")));
        }
        // Each role gets the mask stored on the binder, or its default; see privileges.
        caps.put("board_owner_privileges", privileges("owner_privileges", BinderMemberPrivileges.OWNER_DEFAULT));
        caps.put("board_editor_privileges", privileges("editor_privileges", BinderMemberPrivileges.EDITOR_DEFAULT));
        caps.put("board_viewer_privileges", privileges("viewer_privileges", BinderMemberPrivileges.VIEWER_DEFAULT));
        Callbacks.done(callback, caps);
    }

    @Override
    public void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback) {
        if (checkBinder(callback)) {
            // Lists the binder's transaction children as they are at call time, wrapped as
            // entities.
            Callbacks.done(callback, EntityBase.wrapAll(binderId, sdk().listChildren(binderId, BinderTransaction.TYPE),
                    BinderTransaction.class));
        }
    }

    /**
     * One status for each other member: read when the member read the binder at or after the feed's time, else a
     * timestamp of 0 (unread).
     */
    @Override
    public void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<ReadStatus>> callback) {
        if (!checkBinder(callback)) {
            return;
        }
        List<ReadStatus> statuses = new ArrayList<>();
        for (BinderMember member : getBinder().getMembers()) {
            // A null feed adds no statuses, so the answer is an empty list; the user's own member
            // is skipped.
            if (feed != null && !member.isMyself()) {
                ReadStatus status = readStatus(member);
                // Example: a member who read at 900 gets timestamp 0 for a feed at 1000, while one
                // who read at 1000 or later keeps the accessed time.
                if (member.getAccessedTime() < feed.getTimestamp()) {
                    status.timestamp = 0;
                }
                statuses.add(status);
            }
        }
        Callbacks.done(callback, statuses);
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback) {
        // A null resource passes a null item id, which publicViewUrl's existence check then
        // judges.
        publicViewUrl(binderId, resource == null ? null : resource.getId(), callback);
    }

    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
                                   Interactor.Callback<Void> callback) {
        // Missing or deleted resources are refused before any token is made or mail is created.
        if (resource == null || resource.isDeleted()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such resource");
            return;
        }
        mailLink(binderId, resource.getId(), emails, message, callback);
    }

    @Override
    public void deleteSignatureFile(SignatureFile file, Interactor.Callback<Void> callback) {
        // Both deletes go through deleteItem and share its write check.
        deleteItem(file, callback);
    }

    @Override
    public void deleteTodo(BinderFlow todo, Interactor.Callback<Void> callback) {
        deleteItem(todo, callback);
    }

    @Override
    public BinderResource getMeetRecordResource(long sequence) {
        // A linear scan of the binder's resources: the first with a matching sequence wins, and
        // null means none has it.
        for (String id : sdk().listChildren(binderId, BinderResource.TYPE)) {
            BinderResource resource = EntityBase.wrap(binderId, id, BinderResource.class);
            if (resource.getSequence() == sequence) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Answers with the public links of an item of the binder: a view and a picture link carrying the item's public
     * token, and a download link that ends with "&t=" and the token.
     */
    static void publicViewUrl(String binderId, String itemId, OnRequestPublicViewUrlCallback callback) {
        // The callback is called directly, without a null check, for both outcomes.
        if (!sdk().exists(itemId)) {
            callback.onRequestPublicViewUrlFailed(MxBinderSdk.ERROR_NOT_FOUND, "no such item: " + itemId);
            return;
        }
        Object token = sdk().getProperty(itemId, "public_token");
        // The token is created once and stored on the item, so later calls return the same links.
        if (token == null) {
            token = UUID.randomUUID().toString();
            sdk().updateObject(itemId, Collections.singletonMap("public_token", token));
        }
        String server = sdk().getServerUrl();
        String view = server + "/view/" + token;
        // With server S and token T: view S/view/T, picture S/view/T/picture, and download
        // S/board/binderId/download?item=itemId&t=T.
        callback.onRequestPublicViewUrlSuccess(view, view + "/picture",
                server + "/board/" + binderId + "/download?item=" + itemId + "&t=" + token);
    }

    /** Mails the public view link of the item to each address. */
    static void mailLink(String binderId, String itemId, List<String> emails, String message,
                         final Interactor.Callback<Void> callback) {
        // A null or empty address list fails before any token is made.
        if (emails == null || emails.isEmpty()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no address to mail");
            return;
        }
        // publicViewUrl answers synchronously, so this one-element array carries the view link out
        // of the anonymous callback.
        final String[] url = new String[1];
        publicViewUrl(binderId, itemId, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                url[0] = viewUrl;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Callbacks.fail(callback, code, message);
            }
        });
        // Still null means publicViewUrl failed, and the error already reached callback through
        // onRequestPublicViewUrlFailed.
        if (url[0] == null) {
            return;
        }
        for (String email : emails) {
            Map<String, Object> mail = new HashMap<>();
            mail.put("email", email);
            mail.put("url", url[0]);
            mail.put("message", message);
            // One parentless TYPE_MAIL object is created per address, each with the same link and
            // message.
            sdk().createObject(TYPE_MAIL, null, mail);
        }
        Callbacks.done(callback, null);
    }

    /** Tells of members that typed or read since last seen (the user's own member aside), when tell is set. */
    private void tellTypingAndReading(List<BinderMember> members, boolean tell) {
        // Both maps are updated for every member, the user's own included and during seeding, so
        // the next comparison starts from the latest time.
        for (BinderMember member : members) {
            Object typing = sdk().getProperty(member.getId(), "typing_time");
            // A missing or non-numeric typing_time counts as 0, which is never greater than a
            // stored value, so it is never told.
            long typingTime = typing instanceof Number ? ((Number) typing).longValue() : 0;
            Long told = typingTimes.put(member.getId(), typingTime);
            boolean other = tell && binderCallback != null && !member.isMyself();
            // A member seen for the first time compares against 0. Example: stored 1000 and now
            // 1500 tells typing; stored and current both 1000 tells nothing.
            if (other && typingTime > (told == null ? 0 : told)) {
                binderCallback.onBinderMemberTyping(member, typingTime);
            }
            told = readTimes.put(member.getId(), member.getAccessedTime());
            // The same rule applied to the accessed time reports the member entering the binder,
            // with a ReadStatus carrying that time.
            if (other && member.getAccessedTime() > (told == null ? 0 : told)) {
                binderCallback.onUserEnterBinder(readStatus(member));
            }
        }
    }

    /**
     * Carries the member's accessed time marked exact; fetchFeedStatus may overwrite the timestamp
     * with 0.
     */
    private static ReadStatus readStatus(BinderMember member) {
        ReadStatus status = new ReadStatus();
        status.member = member;
        status.timestamp = member.getAccessedTime();
        status.exacttime = true;
        return status;
    }

    /**
     * Uses the stored value when it is a Number, else defaultMask. For example, no
     * owner_privileges property gives OWNER_DEFAULT.
     */
    private BinderMemberPrivileges privileges(String key, int defaultMask) {
        Object mask = sdk().getProperty(binderId, key);
        return new BinderMemberPrivileges(mask instanceof Number ? ((Number) mask).intValue() : defaultMask);
    }

    private void updateMyself(String key, Object value, Interactor.Callback<Void> callback) {
        // Without a member of the user's own, the callback hears unauthorized and nothing is
        // written.
        BinderMember me = getBinder().getMyselfInBinder();
        if (me == null) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "not a member of " + binderId);
            return;
        }
        sdk().updateObject(me.getId(), Collections.singletonMap(key, value));
        Callbacks.done(callback, null);
    }

    /** Deletes an item of the binder; only its owner, a delegate or an editor may. */
    private void deleteItem(EntityBase item, Interactor.Callback<Void> callback) {
        // The write check comes first, so an unauthorized user gets that error even for a missing
        // item; a false from deleteObject counts as not found.
        if (!canWrite()) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_UNAUTHORIZED, "cannot edit " + binderId);
        } else if (item == null || !sdk().deleteObject(item.getId())) {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no such item");
        } else {
            Callbacks.done(callback, null);
        }
    }

    private boolean checkBinder(Interactor.Callback<?> callback) {
        // Relies on Callbacks.fail returning false: a binder id gives true with no callback, and
        // anything else reports not found and gives false.
        return MxBinderSdk.TYPE_BINDER.equals(sdk().getType(binderId))
                || Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found: " + binderId);
    }

    /**
     * Each store access asks SdkFactory again; no store reference is kept.
     */
    private static MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }
}
