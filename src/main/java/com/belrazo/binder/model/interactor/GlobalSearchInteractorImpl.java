/*
 * Searches the engine for the signed-in user's contacts, teams and fellow org members whose names
 * hold the keyword, ignoring case. Each search gathers candidate ids from the engine, wraps each
 * one as an entity, keeps those that pass matches, and hands the list to answer. answer reports an
 * error instead of the list when no user is signed in. The engine handle is read once per instance
 * into a field that all three searches share.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the core engine: the user's contacts are the users its "contacts" property lists, its teams are the
 * teams whose "members" list it, and its org members are the users with its "org_id". A name matches when it
 * holds the keyword, whatever the case.
 */
public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {

    /**
     * Fetched once when the interactor is built; each later search reuses this handle.
     */
    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();

    @Override
    public void searchContacts(String keyword, Interactor.Callback<List<UserContact>> callback) {
        String me = sdk.getCurrentUserId();
        List<UserContact> found = new ArrayList<>();
        // Any value that is not a List, null included, leaves the result empty rather than
        // failing.
        Object contacts = sdk.getProperty(me, "contacts");
        if (contacts instanceof List) {
            for (Object id : (List<?>) contacts) {
                // The stored ids are turned into strings with toString, so the list may hold ids
                // of any type.
                UserContact contact = EntityBase.wrap(me, id.toString(), UserContact.class);
                if (matches(contact.getName(), keyword)) {
                    found.add(contact);
                }
            }
        }
        answer(me, found, callback);
    }

    @Override
    public void searchTeams(String keyword, Interactor.Callback<List<UserTeam>> callback) {
        String me = sdk.getCurrentUserId();
        List<UserTeam> found = new ArrayList<>();
        // Teams are listed with no parent id and filtered here by membership, so a team counts as
        // the user's only when its member ids contain the user id.
        for (String id : sdk.listChildren(null, MxBinderSdk.TYPE_TEAM)) {
            UserTeam team = EntityBase.wrap(me, id, UserTeam.class);
            if (team.getMemberIds().contains(me) && matches(team.getName(), keyword)) {
                found.add(team);
            }
        }
        answer(me, found, callback);
    }

    @Override
    public void searchBusinessContacts(String keyword, Interactor.Callback<List<BizGroupMember>> callback) {
        String me = sdk.getCurrentUserId();
        List<BizGroupMember> found = new ArrayList<>();
        UserObject user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // With no user the org id is "", and an empty org id skips the query, so the result stays
        // empty.
        String org = user == null ? "" : user.getOrgId();
        for (String id : org.isEmpty() ? new ArrayList<String>() : sdk.findObjects(MxBinderSdk.TYPE_USER, "org_id", org)) {
            BizGroupMember member = EntityBase.wrap(org, id, BizGroupMember.class);
            // The signed-in user is in the same org and would match their own name; the id check
            // leaves them out.
            if (!id.equals(me) && matches(member.getName(), keyword)) {
                found.add(member);
            }
        }
        answer(me, found, callback);
    }

    /**
     * Lowercases both sides with a fixed locale, so the result does not depend on the device
     * language. For example, name "Ann Lee" and keyword "LEE" give "ann lee" and "lee", a match; a
     * null or empty keyword never matches.
     */
    private static boolean matches(String name, String keyword) {
        return keyword != null && !keyword.isEmpty()
                && name.toLowerCase(Locale.ENGLISH).contains(keyword.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The lists are built before the user check, so a missing user only changes which callback
     * method runs; the callback must not be null.
     */
    private static <T> void answer(String me, List<T> found, Interactor.Callback<List<T>> callback) {
        if (me == null) {
            callback.onError(MxBinderSdk.ERROR_UNAUTHORIZED, "no user is signed in");
        } else {
            callback.onCompleted(found);
        }
    }
}
