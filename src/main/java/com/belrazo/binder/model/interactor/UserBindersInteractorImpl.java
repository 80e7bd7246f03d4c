/*
 * Keeps the signed-in user's set of binder ids, and a map from the user's member objects to their
 * parent binders, while it listens to the core engine. subscribe resets that state, fills it from
 * the profile's binders and the user's member objects, registers the listener and hands back the
 * binders. From then on each engine event is turned into binder ids and passed to the callback
 * given to init as created, updated or deleted binders. subscribe has to run before engine events
 * arrive, because the handlers read userId; cleanup removes the listener and empties both
 * collections.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's binders (those the user owns or has a member object in) and categories, kept by the
 * core engine; it hears the server's changes as a listener on every object.
 */
public class UserBindersInteractorImpl implements UserBindersInteractor, MxBinderSdk.ObjectListener {

    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();
    /**
     * The binders delivered so far, in the order they arrived; it sets which created binders are
     * new and which deletions get reported.
     */
    private final Set<String> binderIds = new LinkedHashSet<>();
    /** The user's member objects and the binders they are in. */
    private final Map<String, String> memberBinders = new HashMap<>();
    private OnUserBindersCallback callback;
    private String userId;

    @Override
    public void init(OnUserBindersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(Interactor.Callback<List<UserBinder>> callback) {
        // Reset first, so a repeated subscribe does not register a second listener or keep the
        // previous user's ids.
        cleanup();
        userId = sdk.getCurrentUserId();
        if (userId == null) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_UNAUTHORIZED, "no user is signed in");
            }
            return;
        }
        // The starting set comes from the profile's binders; the member objects below cover
        // binders the user was invited into.
        for (UserBinder binder : MyProfileInteractorImpl.getInstance().getUserBinders()) {
            binderIds.add(binder.getBinderId());
        }
        // Each member object whose user_id is this user maps to its parent binder; declineBinder
        // and the update and delete handlers look binders up through this map.
        for (String member : sdk.findObjects(MxBinderSdk.TYPE_MEMBER, "user_id", userId)) {
            memberBinders.put(member, sdk.getParentId(member));
        }
        // Registered only after both collections are filled, so the first event already finds them
        // ready.
        sdk.addListener(null, this);
        if (callback != null) {
            callback.onCompleted(toBinders(binderIds));
        }
    }

    @Override
    public void loadCategories(Interactor.Callback<List<UserCategory>> callback) {
        // Categories are the user object's children of UserCategory.TYPE, read once with no
        // listener behind them.
        String user = sdk.getCurrentUserId();
        List<UserCategory> categories = EntityBase.wrapAll(user, sdk.listChildren(user, UserCategory.TYPE),
                UserCategory.class);
        if (callback != null) {
            callback.onCompleted(categories);
        }
    }

    @Override
    public void markAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback) {
        // The flag is written straight onto the binder object; a false result from updateObject is
        // answered as "binder not found".
        answer(sdk.updateObject(binder.getBinderId(), Collections.singletonMap("is_favorite", favorite)), null,
                callback);
    }

    /** Deletes the user's member object in the binder; the inviter is the member's "inviter_id". */
    @Override
    public void declineBinder(UserBinder binder, Interactor.Callback<InviteesVO> callback) {
        String member = null;
        // If several member objects point at the same binder, the last one the map yields wins.
        for (Map.Entry<String, String> e : memberBinders.entrySet()) {
            if (e.getValue().equals(binder.getBinderId())) {
                member = e.getKey();
            }
        }
        InviteesVO inviter = new InviteesVO();
        Object inviterId = sdk.getProperty(member, "inviter_id");
        // The answer lists one inviter id, or no ids when the member has no inviter_id.
        inviter.setUserIds(inviterId == null ? Collections.<String>emptyList()
                : Collections.singletonList(inviterId.toString()));
        // Success depends only on the delete; the inviter is read beforehand, while the member
        // object still exists.
        answer(sdk.deleteObject(member), inviter, callback);
    }

    @Override
    public void cleanup() {
        // Stops the events but keeps the callback from init, so a later subscribe reports to it
        // again.
        sdk.removeListener(null, this);
        userId = null;
        binderIds.clear();
        memberBinders.clear();
    }

    @Override
    public void onObjectsCreated(List<String> ids) {
        Set<String> created = new LinkedHashSet<>();
        Set<String> posted = new LinkedHashSet<>();
        for (String id : ids) {
            String type = sdk.getType(id);
            // A binder counts when this user owns it, and a member object when it belongs to this
            // user; for a member object its parent binder is recorded and reported.
            if (MxBinderSdk.TYPE_BINDER.equals(type) && userId.equals(sdk.getProperty(id, "owner_id"))) {
                created.add(id);
            } else if (MxBinderSdk.TYPE_MEMBER.equals(type) && userId.equals(sdk.getProperty(id, "user_id"))) {
                memberBinders.put(id, sdk.getParentId(id));
                created.add(sdk.getParentId(id));
            } else if (BinderFeed.TYPE_FEED.equals(type) && binderIds.contains(sdk.getParentId(id))) {
                // A new feed changes its binder's unread count.
                posted.add(sdk.getParentId(id));
            }
        }
        // Binders already known are dropped, so each binder is reported created once; for example,
        // a new member object for a binder the user already owns gives an empty set and no
        // callback.
        created.removeAll(binderIds);
        binderIds.addAll(created);
        if (callback != null && !created.isEmpty()) {
            callback.onUserBindersCreated(toBinders(created));
        }
        if (callback != null && !posted.isEmpty()) {
            // Created binders are reported before the updates.
            callback.onUserBindersUpdated(toBinders(posted));
        }
    }

    @Override
    public void onObjectsUpdated(List<String> ids) {
        Set<String> updated = new LinkedHashSet<>();
        for (String id : ids) {
            // A change to the binder object or to the user's member object in it counts as a
            // change to that binder, and the set merges duplicates.
            if (binderIds.contains(id)) {
                updated.add(id);
            } else if (memberBinders.containsKey(id)) {
                updated.add(memberBinders.get(id));
            }
        }
        if (callback != null && !updated.isEmpty()) {
            callback.onUserBindersUpdated(toBinders(updated));
        }
    }

    @Override
    public void onObjectsDeleted(List<String> ids) {
        Set<String> deleted = new LinkedHashSet<>();
        for (String id : ids) {
            // A deleted member object is looked up as its binder and taken out of the map; any
            // other id is tried as a binder id itself.
            String binder = memberBinders.containsKey(id) ? memberBinders.remove(id) : id;
            // Only binders that were delivered are reported, and each one once, because remove
            // returns false on the second try.
            if (binderIds.remove(binder)) {
                deleted.add(binder);
            }
        }
        if (callback != null && !deleted.isEmpty()) {
            callback.onUserBindersDeleted(toBinders(deleted));
        }
    }

    private List<UserBinder> toBinders(Set<String> ids) {
        return EntityBase.wrapAll(userId, ids, UserBinder.class);
    }

    /**
     * Turns the engine's boolean into the callback's answer: success with the given result, or a
     * not-found error.
     */
    private static <T> void answer(boolean done, T result, Interactor.Callback<T> callback) {
        if (done) {
            Callbacks.done(callback, result);
        } else {
            Callbacks.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "binder not found");
        }
    }
}
