package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat over the user's binder. Every getter reads the binder's live properties from the core
 * store, so a ChatImpl never goes stale.
 */
public class ChatImpl implements Chat {
    private static final String TAG = "ChatImpl";

    private final UserBinder userBinder;

    public ChatImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    /**
     * Chat details (members, description) come with the chat-list feature; none yet.
     */
    @Override
    public ChatDetail getChatDetail() {
        return null;
    }

    @Override
    public String getId() {
        return userBinder == null ? null : userBinder.getBinderId();
    }

    @Override
    public boolean isIndividualChat() {
        return booleanProperty("is_individual");
    }

    @Override
    public boolean isMute() {
        return booleanProperty("is_mute");
    }

    @Override
    public String getTopic() {
        return userBinder == null ? null : userBinder.getTopic();
    }

    @Override
    public long getCreatedTime() {
        return longProperty("created_time");
    }

    /**
     * Chat members come with the chat-list feature; no owner can be handed out yet.
     */
    @Override
    public User getOwner() {
        return null;
    }

    @Override
    public void markAsRead(@NonNull ApiCallback<Void> callback) {
        update("unread_feed_count", 0, callback);
    }

    @Override
    public long getLastFeedTimeStamp() {
        return longProperty("last_feed_timestamp");
    }

    @Override
    public int getUnreadFeedCount() {
        return (int) longProperty("unread_feed_count");
    }

    @Override
    public String getLastFeedContent() {
        return stringProperty("last_feed_content");
    }

    /**
     * Chat members come with the chat-list feature; no member can be handed out yet.
     */
    @Override
    public User getLastFeedMember() {
        return null;
    }

    /**
     * Categories come with the chat-list feature; none yet.
     */
    @Override
    public Category getCategory() {
        return null;
    }

    @Override
    public int getTotalTodosCount() {
        return (int) longProperty("total_todos_count");
    }

    @Override
    public int getOpenTodosCount() {
        return (int) longProperty("open_todos_count");
    }

    @Override
    public int getAssignToMeTodosCount() {
        return (int) longProperty("assigned_to_me_todos_count");
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return longProperty("my_turn_sign_files_count");
    }

    @Override
    public long getSignFilesCount() {
        return longProperty("sign_files_count");
    }

    @Override
    public boolean isAccepted() {
        return booleanProperty("is_accepted");
    }

    @Override
    public boolean isFavorite() {
        return booleanProperty("is_favorite");
    }

    /**
     * A copy of the binder's "tags" map, with keys and values as strings; empty when it has none.
     */
    @Override
    public Map<String, String> getTags() {
        Object tags = property("tags");
        if (!(tags instanceof Map)) {
            return Collections.emptyMap();
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tags).entrySet()) {
            result.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
        }
        return result;
    }

    @Override
    public void markAsFavorite(boolean isFavorite, @NonNull ApiCallback<Void> callback) {
        update("is_favorite", isFavorite, callback);
    }

    @Override
    public void setMute(boolean mute, @NonNull ApiCallback<Void> callback) {
        update("is_mute", mute, callback);
    }

    /**
     * Categories come with the chat-list feature: a category cannot be named yet, so this reports
     * an error.
     */
    @Override
    public void moveToCategory(Category category, ApiCallback<Void> callback) {
        Log.w(TAG, "moveToCategory: categories are not available, chat {}", getId());
        if (callback != null) {
            int code = ErrorCodeUtils.SDK_ERROR_UNKNOWN;
            callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
        }
    }

    /**
     * Hands back the binder's "cover" (the address of its cover page), null when it has none.
     */
    @Override
    public void fetchCover(@NonNull ApiCallback<String> callback) {
        if (!SdkFactory.getBinderSdk().exists(getId())) {
            notFound(callback);
            return;
        }
        callback.onCompleted(stringProperty("cover"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBinder == null ? null : userBinder.getObjectId());
        dest.writeString(userBinder == null ? null : userBinder.getId());
    }

    public static final Creator<ChatImpl> CREATOR = new Creator<ChatImpl>() {
        @Override
        public ChatImpl createFromParcel(Parcel in) {
            String objectId = in.readString();
            String id = in.readString();
            UserBinder binder = null;
            if (objectId != null || id != null) {
                binder = new UserBinder();
                binder.setObjectId(objectId);
                binder.setId(id);
            }
            return new ChatImpl(binder);
        }

        @Override
        public ChatImpl[] newArray(int size) {
            return new ChatImpl[size];
        }
    };

    private Object property(String key) {
        return SdkFactory.getBinderSdk().getProperty(getId(), key);
    }

    private String stringProperty(String key) {
        Object value = property(key);
        return value == null ? null : value.toString();
    }

    private long longProperty(String key) {
        Object value = property(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private boolean booleanProperty(String key) {
        return Boolean.TRUE.equals(property(key));
    }

    private void update(String key, Object value, ApiCallback<Void> callback) {
        String binderId = getId();
        Log.i(TAG, "update: binderId={}, {}={}", binderId, key, value);
        if (binderId == null || !SdkFactory.getBinderSdk().updateObject(binderId, Collections.singletonMap(key, value))) {
            notFound(callback);
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    private void notFound(ApiCallback<?> callback) {
        Log.e(TAG, "chat {} not found", getId());
        if (callback != null) {
            int code = ErrorCodeUtils.convertToSDKErrorCode(MxBinderSdk.ERROR_NOT_FOUND);
            callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
        }
    }
}
