package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonResponseData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in (not the real core engine) for the chat server and the core client engine that talks to it.
 * It holds in memory what the server would hold: objects, each with an id, a type, a parent id and a map of
 * properties, and the signed-in user. Calls answer synchronously on the caller's thread. Sign-in is a plain
 * stand-in: it signs in the user that the credentials name and refuses empty or wrong ones with an error code.
 * While a user is signed in, each change made inside a binder is written to that user's audit log. It also holds
 * the password rule and keeps the verification codes it mails.
 */
public class MxBinderSdk {

    /** Result codes: success and the server's error codes. */
    public static final int OK = 0;
    public static final int ERROR_BAD_REQUEST = 400;
    public static final int ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_CONFLICT = 409;

    /** Object types the server knows. */
    public static final String TYPE_USER = "user";
    public static final String TYPE_ORG = "org";
    public static final String TYPE_BINDER = "binder";
    /** A user's place in a binder: a child of the binder with "user_id" and "access_type" (200 editor, 100 viewer). */
    public static final String TYPE_MEMBER = "member";
    public static final String TYPE_AUDIT_LOG = "audit_log";
    /** The server's password rule: one object whose properties are the rule ("character", ..., "special_characters"). */
    public static final String TYPE_PASSWORD_RULE = "password_rule";
    /** A mail with a verification code the server sent: properties "email" and "code" (the server's outbox). */
    public static final String TYPE_EMAIL_CODE = "email_code";
    /** A team (no parent): properties "name", "type", "owner_id" and "members", the list of its users' ids. */
    public static final String TYPE_TEAM = "team";

    /** Hears which children of a parent were created, updated or deleted. */
    public interface ObjectListener {
        void onObjectsCreated(List<String> ids);

        void onObjectsUpdated(List<String> ids);

        void onObjectsDeleted(List<String> ids);
    }

    private static class StoredObject {
        final String type;
        final String parentId;
        final Map<String, Object> properties = new HashMap<>();

        StoredObject(String type, String parentId) {
            this.type = type;
            this.parentId = parentId;
        }
    }

    private final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private final Map<String, List<ObjectListener>> listeners = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;
    private String currentUserId;
    private String sessionToken;
    private BinderSdkCertConfig certConfig;
    private String serverUrl;
    private boolean initialized;

    /** Starts the engine for a server url with the certificate settings (null for the default checks). */
    public void initialize(String serverUrl, BinderSdkCertConfig config) {
        this.serverUrl = serverUrl;
        certConfig = config;
        initialized = true;
    }

    /** The server url the engine was started for; the stand-in connects to nothing. */
    public String getServerUrl() {
        return serverUrl;
    }

    /** Whether {@link #initialize} has run. */
    public boolean isInitialized() {
        return initialized;
    }

    /** The certificate settings the engine was started with, or null. */
    public BinderSdkCertConfig getCertConfig() {
        return certConfig;
    }

    /** Forgets every object and the signed-in user, as a fresh server would. */
    public void clear() {
        objects.clear();
        listeners.clear();
        currentUserId = null;
        sessionToken = null;
    }

    /** Whether a user is signed in. */
    public boolean isLoggedIn() {
        return currentUserId != null;
    }

    /** The id of the signed-in user, or null. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /** The token the server gave the signed-in user's session at sign-in (web apps send it back as a cookie), or null. */
    public String getSessionToken() {
        return sessionToken;
    }

    /** Signs in the user whose "access_token" property is the token. */
    public int loginWithAccessToken(String token) {
        return login(findUser("access_token", token));
    }

    /** Signs in the user with this "unique_id" in the org whose "client_key" and "client_secret" match. */
    public int loginWithOrgId(String clientKey, String clientSecret, String orgId, String uniqueId) {
        if (isEmpty(clientKey) || isEmpty(clientSecret) || isEmpty(uniqueId)) {
            return ERROR_BAD_REQUEST;
        }
        for (String org : findObjects(TYPE_ORG, "client_key", clientKey)) {
            if (clientSecret.equals(getProperty(org, "client_secret")) && (isEmpty(orgId) || orgId.equals(org))) {
                for (String user : findObjects(TYPE_USER, "unique_id", uniqueId)) {
                    if (org.equals(getProperty(user, "org_id"))) {
                        return login(user);
                    }
                }
            }
        }
        return ERROR_UNAUTHORIZED;
    }

    /** Signs in the user whose "email" and "password" properties are the ones given. */
    public int loginWithEmail(String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            return ERROR_BAD_REQUEST;
        }
        return login(findUser("email", email, "password", password));
    }

    /** Signs in the user whose "facebook_token" property is the token. */
    public int loginWithFacebookToken(String token) {
        return login(findUser("facebook_token", token));
    }

    /** Signs in the user whose "google_token" property is the token. */
    public int loginWithGoogleToken(String token) {
        return login(findUser("google_token", token));
    }

    /** Signs in the user whose "qq_token", "qq_open_id" and "qq_app_id" properties are the ones given. */
    public int loginWithQQ(String openId, String accessToken, String appId) {
        return login(findUser("qq_token", accessToken, "qq_open_id", openId, "qq_app_id", appId));
    }

    /** Signs in the user whose "weibo_token" and "weibo_uid" properties are the ones given. */
    public int loginWithWeibo(String uid, String accessToken) {
        return login(findUser("weibo_token", accessToken, "weibo_uid", uid));
    }

    /** The server's password rule as the JSON it answers with, or null when it holds none. */
    public JsonResponseData getPasswordRule() {
        for (StoredObject object : objects.values()) {
            if (TYPE_PASSWORD_RULE.equals(object.type)) {
                return new JsonResponseData(new Gson().toJson(object.properties));
            }
        }
        return null;
    }

    /** Mails a new six-digit verification code to the address (kept as a TYPE_EMAIL_CODE object). */
    public int sendEmailCode(String email) {
        if (isEmpty(email)) {
            return ERROR_BAD_REQUEST;
        }
        Map<String, Object> mail = new HashMap<>();
        mail.put("email", email);
        mail.put("code", String.valueOf(100000 + random.nextInt(900000)));
        createObject(TYPE_EMAIL_CODE, null, mail);
        return OK;
    }

    /** OK when the code is the last one mailed to the address, else ERROR_UNAUTHORIZED. */
    public int checkEmailCode(String email, String code) {
        List<String> mails = findObjects(TYPE_EMAIL_CODE, "email", email);
        if (isEmpty(code) || mails.isEmpty()) {
            return ERROR_UNAUTHORIZED;
        }
        return code.equals(getProperty(mails.get(mails.size() - 1), "code")) ? OK : ERROR_UNAUTHORIZED;
    }

    /** Signs the current user out. */
    public int logout() {
        if (currentUserId == null) {
            return ERROR_UNAUTHORIZED;
        }
        currentUserId = null;
        sessionToken = null;
        return OK;
    }

    /** Creates an object and returns its new id; the parent's listeners hear of it. */
    public String createObject(String type, String parentId, Map<String, ?> properties) {
        String id = type + "_" + nextId++;
        StoredObject object = new StoredObject(type, parentId);
        if (properties != null) {
            object.properties.putAll(properties);
        }
        objects.put(id, object);
        changed(id, object, "created");
        return id;
    }

    /** Sets the given properties of an object (a null value removes one); false when there is no such object. */
    public boolean updateObject(String id, Map<String, ?> properties) {
        StoredObject object = objects.get(id);
        if (object == null) {
            return false;
        }
        for (Map.Entry<String, ?> e : properties.entrySet()) {
            if (e.getValue() == null) {
                object.properties.remove(e.getKey());
            } else {
                object.properties.put(e.getKey(), e.getValue());
            }
        }
        changed(id, object, "updated");
        return true;
    }

    /** Deletes an object and its children; false when there is no such object. */
    public boolean deleteObject(String id) {
        StoredObject object = objects.get(id);
        if (object == null) {
            return false;
        }
        for (String child : new ArrayList<>(children(id))) {
            deleteObject(child);
        }
        objects.remove(id);
        changed(id, object, "deleted");
        return true;
    }

    /** Whether an object with this id exists. */
    public boolean exists(String id) {
        return id != null && objects.containsKey(id);
    }

    /** The type of an object, or null. */
    public String getType(String id) {
        StoredObject object = id == null ? null : objects.get(id);
        return object == null ? null : object.type;
    }

    /** The parent id of an object, or null. */
    public String getParentId(String id) {
        StoredObject object = id == null ? null : objects.get(id);
        return object == null ? null : object.parentId;
    }

    /** A property of an object, or null. */
    public Object getProperty(String id, String key) {
        StoredObject object = id == null ? null : objects.get(id);
        return object == null ? null : object.properties.get(key);
    }

    /** The ids of a parent's children of a type (every type when type is null), oldest first; null: of no parent. */
    public List<String> listChildren(String parentId, String type) {
        List<String> ids = new ArrayList<>();
        for (String id : children(parentId)) {
            if (type == null || type.equals(objects.get(id).type)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The ids of the objects of a type whose property equals the value. */
    public List<String> findObjects(String type, String key, Object value) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, StoredObject> e : objects.entrySet()) {
            if (e.getValue().type.equals(type) && value != null && value.equals(e.getValue().properties.get(key))) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** Starts telling the listener about the children of a parent (a null parent: about every object). */
    public void addListener(String parentId, ObjectListener listener) {
        List<ObjectListener> list = listeners.get(parentId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(parentId, list);
        }
        list.add(listener);
    }

    /** Stops telling the listener about the children of a parent. */
    public void removeListener(String parentId, ObjectListener listener) {
        List<ObjectListener> list = listeners.get(parentId);
        if (list != null) {
            list.remove(listener);
        }
    }

    private int login(String userId) {
        if (userId == null) {
            return ERROR_UNAUTHORIZED;
        }
        currentUserId = userId;
        sessionToken = java.util.UUID.randomUUID().toString();
        return OK;
    }

    /** The first user whose properties hold all the key-value pairs given, or null when a value is empty. */
    private String findUser(String... keyValues) {
        for (int i = 1; i < keyValues.length; i += 2) {
            if (isEmpty(keyValues[i])) {
                return null;
            }
        }
        for (String user : findObjects(TYPE_USER, keyValues[0], keyValues[1])) {
            boolean all = true;
            for (int i = 2; i < keyValues.length; i += 2) {
                all &= keyValues[i + 1].equals(getProperty(user, keyValues[i]));
            }
            if (all) {
                return user;
            }
        }
        return null;
    }

    private List<String> children(String parentId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, StoredObject> e : objects.entrySet()) {
            if (parentId == null ? e.getValue().parentId == null : parentId.equals(e.getValue().parentId)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private void changed(String id, StoredObject object, String action) {
        if (currentUserId != null && !TYPE_AUDIT_LOG.equals(object.type)
                && TYPE_BINDER.equals(getType(object.parentId))) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("binder_id", object.parentId);
            entry.put("feed_id", id);
            entry.put("action_id", object.type + "_" + action);
            entry.put("extra_info", object.properties.toString());
            createObject(TYPE_AUDIT_LOG, currentUserId, entry);
        }
        List<ObjectListener> list = new ArrayList<>();
        if (object.parentId != null && listeners.containsKey(object.parentId)) {
            list.addAll(listeners.get(object.parentId));
        }
        if (listeners.containsKey(null)) {
            list.addAll(listeners.get(null));
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (ObjectListener listener : list) {
            if ("created".equals(action)) {
                listener.onObjectsCreated(ids);
            } else if ("updated".equals(action)) {
                listener.onObjectsUpdated(ids);
            } else {
                listener.onObjectsDeleted(ids);
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
