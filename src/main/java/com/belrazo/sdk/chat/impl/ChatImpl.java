package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
     * The details of the chat, null when the server holds no such chat.
     */
    @Override
    public ChatDetail getChatDetail() {
        return exists() ? new ChatDetailImpl(userBinder) : null;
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
     * The member who owns the chat, null when it has none.
     */
    @Override
    public User getOwner() {
        BinderMember owner = exists() ? userBinder.getOwner() : null;
        return owner == null ? null : new UserImpl(owner);
    }

    /**
     * Marks every feed read for the signed-in user.
     */
    @Override
    public void markAsRead(@NonNull final ApiCallback<Void> callback) {
        if (!exists()) {
            notFound(callback);
            return;
        }
        userBinder.markAsRead(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                notFound(callback);
            }
        });
    }

    /**
     * The time of the newest feed, 0 when the chat has none.
     */
    @Override
    public long getLastFeedTimeStamp() {
        BinderFeed last = lastFeed();
        return last == null ? 0 : last.getTimestamp();
    }

    @Override
    public int getUnreadFeedCount() {
        return exists() ? userBinder.getUnreadFeedCount() : 0;
    }

    /**
     * The text of the newest feed's message, null when the newest feed has none.
     */
    @Override
    public String getLastFeedContent() {
        BinderFeed last = lastFeed();
        BinderComment comment = last == null ? null : last.getBinderComment();
        return comment == null ? null : comment.getText();
    }

    /**
     * The member who posted the newest feed, null when the chat has none.
     */
    @Override
    public User getLastFeedMember() {
        BinderFeed last = lastFeed();
        BinderMember actor = last == null ? null : last.getActor();
        return actor == null ? null : new UserImpl(actor);
    }

    /** The newest feed (of those with the highest sequence, the last made), null when the chat has none. */
    private BinderFeed lastFeed() {
        BinderFeed last = null;
        for (String id : childIds(BinderFeed.TYPE_FEED)) {
            BinderFeed feed = EntityBase.wrap(getId(), id, BinderFeed.class);
            if (last == null || feed.getSequence() >= last.getSequence()) {
                last = feed;
            }
        }
        return last;
    }

    /**
     * The user's category that holds the chat, null when none does.
     */
    @Override
    public Category getCategory() {
        for (UserCategory category : categories()) {
            if (category.getBinderIds().contains(getId())) {
                return new CategoryImpl(category);
            }
        }
        return null;
    }

    @Override
    public int getTotalTodosCount() {
        return todos().size();
    }

    @Override
    public int getOpenTodosCount() {
        int count = 0;
        for (BinderTodo todo : todos()) {
            if (!todo.isCompleted()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The open to-dos assigned to the signed-in user.
     */
    @Override
    public int getAssignToMeTodosCount() {
        int count = 0;
        for (BinderTodo todo : todos()) {
            if (!todo.isCompleted() && todo.getAssignee() != null && todo.getAssignee().isMyself()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The files waiting for signatures whose next signee is the signed-in user.
     */
    @Override
    public long getMyTurnSignFilesCount() {
        int count = 0;
        for (String id : childIds(SignatureFile.TYPE)) {
            SignatureFile file = EntityBase.wrap(getId(), id, SignatureFile.class);
            BinderSignee next = file.getCurrentSignee();
            if (file.getSignStatus() == 20 && next != null && next.getActor() != null && next.getActor().isMyself()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public long getSignFilesCount() {
        return childIds(SignatureFile.TYPE).size();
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
     * Files the chat under the user's category, out of the one that held it; a null category takes it out of
     * every category.
     */
    @Override
    public void moveToCategory(Category category, ApiCallback<Void> callback) {
        UserCategory target = category == null ? null : ((CategoryImpl) category).getUserCategory();
        if (!exists() || (target != null && target.isDeleted())) {
            notFound(callback);
            return;
        }
        Log.i(TAG, "moveToCategory: chat {} to {}", getId(), target == null ? null : target.getId());
        for (UserCategory filed : categories()) {
            if (filed.getBinderIds().contains(getId())) {
                List<String> ids = new ArrayList<>(filed.getBinderIds());
                ids.remove(getId());
                SdkFactory.getBinderSdk().updateObject(filed.getId(), Collections.singletonMap("binder_ids", ids));
            }
        }
        if (target != null) {
            List<String> ids = new ArrayList<>(target.getBinderIds());
            ids.add(getId());
            SdkFactory.getBinderSdk().updateObject(target.getId(), Collections.singletonMap("binder_ids", ids));
        }
        if (callback != null) {
            callback.onCompleted(null);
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

    private List<BinderTodo> todos() {
        return EntityBase.wrapAll(getId(), childIds(BinderTodo.TYPE), BinderTodo.class);
    }

    /** The ids of the chat's children of the type; none when the server holds no such chat. */
    private List<String> childIds(String type) {
        return exists() ? SdkFactory.getBinderSdk().listChildren(getId(), type) : Collections.<String>emptyList();
    }

    private boolean exists() {
        return getId() != null && SdkFactory.getBinderSdk().exists(getId());
    }

    /** The categories of the signed-in user. */
    private List<UserCategory> categories() {
        String user = SdkFactory.getBinderSdk().getCurrentUserId();
        return EntityBase.wrapAll(user, SdkFactory.getBinderSdk().listChildren(user, UserCategory.TYPE),
                UserCategory.class);
    }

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
