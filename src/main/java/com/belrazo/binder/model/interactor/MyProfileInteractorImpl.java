/*
 * Reads and changes the signed-in user's data in the engine and creates binders that the user
 * owns. The engine's current user id drives every method: getCurrentUser builds a UserObject from
 * it, rooms and chats are binders with member child objects that name users, and profile changes
 * go through updateUser, which writes to the user object only while signed in. Org invitations and
 * requests are child objects under the user. LoginInteractorImpl.answer turns result codes into
 * callbacks, and getInstance exposes one shared instance, which GlobalSearchInteractorImpl uses.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's profile, read from the core engine.
 */
public class MyProfileInteractorImpl implements MyProfileInteractor {

    /**
     * The class has no instance fields, so every caller can share this one object.
     */
    private static final MyProfileInteractorImpl instance = new MyProfileInteractorImpl();

    public static MyProfileInteractorImpl getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    @Override
    public UserObject getCurrentUser() {
        // Builds a new UserObject on each call, with both its object id and its id set to the
        // current user id.
        String userId = SdkFactory.getBinderSdk().getCurrentUserId();
        if (userId == null) {
            return null;
        }
        UserObject user = new UserObject();
        user.setObjectId(userId);
        user.setId(userId);
        return user;
    }

    /**
     * The room is a binder whose "owner_id" is the signed-in user, with the user as its owner member; the callback
     * may be null.
     */
    @Override
    public void createPersonalRoom(Interactor.Callback<UserBinder> callback, String topic) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String userId = sdk.getCurrentUserId();
        // With no signed-in user nothing is created and the callback, if any, gets unauthorized.
        if (userId == null) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_UNAUTHORIZED, "no user is signed in");
            }
            return;
        }
        Map<String, Object> room = new HashMap<>();
        room.put("topic", topic);
        room.put("owner_id", userId);
        UserBinder binder = new UserBinder();
        binder.setObjectId(userId);
        // The binder id is the id that createObject returns for the new binder object.
        binder.setId(sdk.createObject(MxBinderSdk.TYPE_BINDER, null, room));
        // The owner member is created after the binder, because its parent is the new binder; the
        // user becomes the binder's owner both through "owner_id" and through this member.
        Map<String, Object> member = property("user_id", userId);
        member.put("access_type", BinderMember.ACCESS_OWNER);
        sdk.createObject(MxBinderSdk.TYPE_MEMBER, binder.getBinderId(), member);
        if (callback != null) {
            callback.onCompleted(binder);
        }
    }

    /**
     * A 1:1 chat is a binder with "is_conversation" whose "member" objects name the two users; an email that no user
     * has gets a new user, invited by that email.
     */
    @Override
    public void openPrivateChat(InviteesVO invitees, Interactor.Callback<UserBinder> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String me = sdk.getCurrentUserId();
        // The first email wins over any user ids. For example, emails ["a@x"] with user ids ["u2"]
        // pick the user of "a@x", which is created when no user has that email.
        List<String> emails = invitees.getEmails();
        String peer;
        if (emails != null && !emails.isEmpty()) {
            peer = userOfEmail(emails.get(0));
        } else {
            List<String> userIds = invitees.getUserIds();
            peer = userIds == null || userIds.isEmpty() ? null : userIds.get(0);
        }
        // The peer must be a user object according to getType. Unlike createPersonalRoom, this
        // method calls the callback without a null check, so the callback must not be null.
        if (me == null || !MxBinderSdk.TYPE_USER.equals(sdk.getType(peer))) {
            callback.onError(me == null ? MxBinderSdk.ERROR_UNAUTHORIZED : MxBinderSdk.ERROR_NOT_FOUND, "no such user");
            return;
        }
        // If the peer is the user, the set holds one id, so a chat is found or created with that
        // user alone.
        Set<String> pair = new HashSet<>(Arrays.asList(me, peer));
        String chat = null;
        // Scans every conversation binder. A binder matches only when its members' user ids equal
        // the pair exactly, so a group chat that holds both users is not reused. A member with no
        // user_id becomes the string "null" and matches no real id.
        for (String binder : sdk.findObjects(MxBinderSdk.TYPE_BINDER, "is_conversation", true)) {
            Set<String> users = new HashSet<>();
            for (String member : sdk.listChildren(binder, MxBinderSdk.TYPE_MEMBER)) {
                users.add(String.valueOf(sdk.getProperty(member, "user_id")));
            }
            if (users.equals(pair)) {
                chat = binder;
                break;
            }
        }
        // A new chat is owned by the user, who becomes its owner member, while the peer becomes an
        // editor member.
        if (chat == null) {
            Map<String, Object> binder = property("is_conversation", true);
            binder.put("owner_id", me);
            chat = sdk.createObject(MxBinderSdk.TYPE_BINDER, null, binder);
            for (String user : pair) {
                Map<String, Object> member = property("user_id", user);
                member.put("access_type", user.equals(me) ? BinderMember.ACCESS_OWNER : BinderMember.ACCESS_EDITOR);
                sdk.createObject(MxBinderSdk.TYPE_MEMBER, chat, member);
            }
        }
        callback.onCompleted(EntityBase.wrap(me, chat, UserBinder.class));
    }

    /** The user whose "email" the email is, else a new user of that email (invited by it). */
    static String userOfEmail(String email) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        List<String> users = sdk.findObjects(MxBinderSdk.TYPE_USER, "email", email);
        // With several users sharing the email, the first one found is used.
        return users.isEmpty() ? sdk.createObject(MxBinderSdk.TYPE_USER, null, property("email", email)) : users.get(0);
    }

    @Override
    public List<UserBinder> getUserBinders() {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        String userId = sdk.getCurrentUserId();
        // Owned binders come first, then binders joined through member objects. The set keeps one
        // copy of each in first-seen order; for example, owning b1 and being a member of b1 and b2
        // gives [b1, b2].
        Set<String> ids = new LinkedHashSet<>(sdk.findObjects(MxBinderSdk.TYPE_BINDER, "owner_id", userId));
        for (String member : sdk.findObjects(MxBinderSdk.TYPE_MEMBER, "user_id", userId)) {
            ids.add(sdk.getParentId(member));
        }
        return EntityBase.wrapAll(userId, ids, UserBinder.class);
    }

    @Override
    public void logout(Interactor.Callback<Void> callback) {
        LoginInteractorImpl.answer(SdkFactory.getBinderSdk().logout(), callback);
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNum, Interactor.Callback<Void> callback) {
        // All three keys go into a single update, whatever their values.
        Map<String, Object> changes = new HashMap<>();
        changes.put("first_name", firstName);
        changes.put("last_name", lastName);
        changes.put("phone_number", phoneNum);
        updateUser(changes, callback);
    }

    @Override
    public void updateUserEmail(String email, Interactor.Callback<Void> callback) {
        updateUser(property("email", email), callback);
    }

    @Override
    public void updateJobTitle(String jobTitle, Interactor.Callback<Void> callback) {
        updateUser(property("title", jobTitle), callback);
    }

    @Override
    public void updateUserProfilePicture(String picturePath, String picture2xPath, String picture4xPath,
                                         Interactor.Callback<Void> callback) {
        Map<String, Object> changes = new HashMap<>();
        changes.put("picture", picturePath);
        changes.put("picture2x", picture2xPath);
        changes.put("picture4x", picture4xPath);
        updateUser(changes, callback);
    }

    @Override
    public void clearUserProfilePicture(Interactor.Callback<Void> callback) {
        // Clearing uses the same path as setting a picture, with all three sizes null.
        updateUserProfilePicture(null, null, null, callback);
    }

    @Override
    public boolean isOrgMember() {
        UserObject user = getCurrentUser();
        return user != null && !user.getOrgId().isEmpty();
    }

    /** The id of the signed-in user's org ("" for none), or null when no one is signed in. */
    public String getOrgId() {
        UserObject user = getCurrentUser();
        return user == null ? null : user.getOrgId();
    }

    /** The name of the signed-in user's org, or null. */
    public String getOrgName() {
        String orgId = getOrgId();
        // With no user or no org the name is null, and the engine is not asked; the stored name is
        // cast to String.
        return orgId == null || orgId.isEmpty() ? null : (String) SdkFactory.getBinderSdk().getProperty(orgId, "name");
    }

    /** The type of the user's org; a user of no org is on the single plan. */
    public String getOrgType() {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        UserObject user = getCurrentUser();
        Object type = user == null ? null : sdk.getProperty(user.getOrgId(), "org_type");
        // With no user, or an org that has no "org_type", the single plan is returned.
        return type == null ? "belrazo-business-single" : type.toString();
    }

    @Override
    public void acceptOrgInvitation(String orgId, Interactor.Callback<Void> callback) {
        // Without a matching invitation, nothing changes and the callback gets not found.
        String invitation = findInvitation(orgId);
        if (invitation == null) {
            LoginInteractorImpl.answer(MxBinderSdk.ERROR_NOT_FOUND, callback);
            return;
        }
        // The invitation is deleted first, then the user's org_id is set; the callback reports
        // only the result of the update.
        SdkFactory.getBinderSdk().deleteObject(invitation);
        updateUser(property("org_id", orgId), callback);
    }

    @Override
    public void declineOrgInvitation(String orgId, Interactor.Callback<Void> callback) {
        String invitation = findInvitation(orgId);
        // Reports not found both when there is no invitation and when deleteObject returns false.
        LoginInteractorImpl.answer(invitation != null && SdkFactory.getBinderSdk().deleteObject(invitation)
                ? MxBinderSdk.OK : MxBinderSdk.ERROR_NOT_FOUND, callback);
    }

    @Override
    public void resendVerificationEmail(Interactor.Callback<Void> callback) {
        UserObject user = getCurrentUser();
        // With no user the properties are null, which request reports as unauthorized.
        request("confirmation_email", user == null ? null : property("email", user.getEmail()), callback);
    }

    @Override
    public void sendFeedback(String subject, String message, Interactor.Callback<Void> callback) {
        Map<String, Object> feedback = property("subject", subject);
        feedback.put("message", message);
        request("feedback", feedback, callback);
    }

    /** The signed-in user's invitation to the org (an "org_invitation" object under the user), or null. */
    private String findInvitation(String orgId) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // Invitations are the user's children of type "org_invitation"; the first one whose org_id
        // equals orgId is returned, and a null orgId never matches.
        List<String> invitations = sdk.listChildren(sdk.getCurrentUserId(), "org_invitation");
        for (String invitation : invitations) {
            if (orgId != null && orgId.equals(sdk.getProperty(invitation, "org_id"))) {
                return invitation;
            }
        }
        return null;
    }

    /** Hands a request of the signed-in user to the server, which keeps it under the user. */
    private void request(String type, Map<String, Object> properties, Interactor.Callback<Void> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // A null property map or a signed-out engine gives unauthorized before anything is
        // written.
        if (properties == null || !sdk.isLoggedIn()) {
            LoginInteractorImpl.answer(MxBinderSdk.ERROR_UNAUTHORIZED, callback);
            return;
        }
        // The request object is created under the user, and OK is reported whatever createObject
        // returns.
        sdk.createObject(type, sdk.getCurrentUserId(), properties);
        LoginInteractorImpl.answer(MxBinderSdk.OK, callback);
    }

    private void updateUser(Map<String, Object> changes, Interactor.Callback<Void> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // The update is skipped when signed out; a false result from updateObject is also reported
        // as unauthorized.
        boolean updated = sdk.isLoggedIn() && sdk.updateObject(sdk.getCurrentUserId(), changes);
        LoginInteractorImpl.answer(updated ? MxBinderSdk.OK : MxBinderSdk.ERROR_UNAUTHORIZED, callback);
    }

    /**
     * Returns a mutable HashMap so that callers can add more keys.
     */
    private static Map<String, Object> property(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
