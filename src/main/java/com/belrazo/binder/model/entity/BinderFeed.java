package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed of a binder (a message or an event line): the object id is the binder's, the id the feed's (an object of
 * type "feed" under the binder). Its "type" is the server's feed type (102 a message, 500 a member joined, ...);
 * the items it is about are held as ids ("actor", "comment", "file", "todo", ...).
 */
public class BinderFeed extends EntityBase {

    public static final String TYPE_FEED = "feed";

    public int getType() {
        return getInt("type");
    }

    public String getBinderId() {
        return mObjectId;
    }

    public BinderObject getBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(mObjectId);
        binder.setId(mObjectId);
        return binder;
    }

    /** A feed the server holds (not one made on this device and not sent yet). */
    public boolean isServerFeed() {
        return TYPE_FEED.equals(SdkFactory.getBinderSdk().getType(mId));
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public long getTimestamp() {
        return getLong("created_time");
    }

    public long getCreatedTime() {
        return getTimestamp();
    }

    /** For a page feed (200, 201): how the pages were made (6: their previews failed). */
    public int getSubType() {
        return getInt("sub_type");
    }

    /** 10 waiting, 20 approved, 30 rejected (invite and removal requests). */
    public int getStatus() {
        return getInt("status");
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    public BinderMember getActor() {
        return getEntity("actor", BinderMember.class);
    }

    /** The member id of the actor. */
    public String getActorId() {
        return (String) get("actor");
    }

    public boolean isSentFromMyself() {
        BinderMember actor = getActor();
        return actor != null && actor.isMyself();
    }

    /** The members the feed is about (added, removed, ...). */
    public List<BinderMember> getEffectedUsers() {
        return getEntities("effected_users", BinderMember.class);
    }

    public BinderMember getEffectedUser() {
        List<BinderMember> users = getEffectedUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    public BinderMember getDelegate() {
        return getEntity("delegate", BinderMember.class);
    }

    public BinderMember getBotUser() {
        return getEntity("bot_user", BinderMember.class);
    }

    /** The text of a message, or the comment of a page, flow or to-do. */
    public BinderComment getBinderComment() {
        return getEntity("comment", BinderComment.class);
    }

    public BinderComment getFlowComment() {
        return getBinderComment();
    }

    public BinderComment getPageComment() {
        return getBinderComment();
    }

    public BinderComment getTodoComment() {
        return getBinderComment();
    }

    public BinderPositionComment getPositionComment() {
        return getEntity("comment", BinderPositionComment.class);
    }

    /** A comment placed at a position on a page. */
    public boolean isPositionCommentFeed() {
        return BinderPositionComment.TYPE.equals(SdkFactory.getBinderSdk().getType((String) get("comment")));
    }

    public boolean isPositionCommentReplyFeed() {
        return getBoolean("is_position_comment_reply");
    }

    public boolean isFlowReply() {
        return getBoolean("is_flow_reply");
    }

    public BinderFlow getFlow() {
        return getEntity("flow", BinderFlow.class);
    }

    public BinderFlow getActivityFlow() {
        return getFlow();
    }

    public FlowReference getFlowReference() {
        return getEntity("reference", FlowReference.class);
    }

    public BinderReference getTodoReference() {
        return getEntity("reference", BinderReference.class);
    }

    public BinderTodo getTodo() {
        return getEntity("todo", BinderTodo.class);
    }

    public BinderTodo getActivityTodo() {
        return getTodo();
    }

    public boolean isTodoFeed() {
        return get("todo") != null;
    }

    public long getTodoDueDate() {
        BinderTodo todo = getTodo();
        return todo == null ? 0 : todo.getDueDate();
    }

    public long getDueDate() {
        BinderFlow flow = getFlow();
        return flow == null ? getTodoDueDate() : flow.getDueDate();
    }

    public BinderResource getResource() {
        return getEntity("resource", BinderResource.class);
    }

    public String getResourceName() {
        BinderResource resource = getResource();
        return resource == null ? "" : resource.getName();
    }

    public BinderFile getFile() {
        return getEntity("file", BinderFile.class);
    }

    public List<BinderFile> getFiles() {
        return getEntities("files", BinderFile.class);
    }

    public List<BinderPage> getPages() {
        return getEntities("pages", BinderPage.class);
    }

    public int getPageCount() {
        return getPages().size();
    }

    /** The first page the feed names, else the first page of its file, or null. */
    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        if (!pages.isEmpty()) {
            return pages.get(0);
        }
        BinderFile file = getFile();
        return file == null ? null : file.getFirstPage();
    }

    public String getFolderName() {
        return getString("folder_name");
    }

    /** The file name the feed was written with (a renamed file's new name). */
    public String getFeedFileName() {
        return getString("file_name");
    }

    /** The name of the feed's file, or the name it was written with. */
    public String getFileName() {
        BinderFile file = getFile();
        return file == null || file.isDeleted() ? getFeedFileName() : file.getName();
    }

    public SignatureFile getSignatureFile() {
        return getEntity("signature_file", SignatureFile.class);
    }

    /** The file a signature file was made from. */
    public SignatureFile getOriginalSignatureFile() {
        return getEntity("original_signature_file", SignatureFile.class);
    }

    public String getFeedSignatureFileName() {
        return getFeedFileName();
    }

    public BinderSignee getSignee() {
        return getEntity("signee", BinderSignee.class);
    }

    public boolean isSelfSigned() {
        return getBoolean("self_signed");
    }

    public BinderTransaction getTransaction() {
        return getEntity("transaction", BinderTransaction.class);
    }

    public String getTransactionTitle() {
        BinderTransaction transaction = getTransaction();
        return transaction == null ? "" : transaction.getTitle();
    }

    public List<BinderTransaction.Step> getSteps() {
        BinderTransaction transaction = getTransaction();
        return transaction == null ? new ArrayList<BinderTransaction.Step>() : transaction.getSteps();
    }

    public boolean isTransactionActive() {
        BinderTransaction transaction = getTransaction();
        return transaction != null && !transaction.isDeleted() && !transaction.isExpired();
    }

    public JSONObject getTransactionDisplayStatus() {
        BinderTransaction transaction = getTransaction();
        return transaction == null ? null : transaction.getDisplayStatus();
    }

    /** 102 for a pinned message, 200 for a pinned file. */
    public int getPinnedFeedContentType() {
        return getInt("pinned_content_type");
    }

    public String getEmailSubject() {
        return getString("email_subject");
    }

    public List<BinderResource> getEmailAttachments() {
        return getEntities("email_attachments", BinderResource.class);
    }

    public String getSenderName() {
        return getString("sender_name");
    }

    public String getSenderEmail() {
        return getString("sender_email");
    }

    /** The meet the feed is about, as the signed-in user sees it, or null. */
    public UserBinder getMeet() {
        Object meetId = get("meet");
        return meetId == null ? null
                : wrap(SdkFactory.getBinderSdk().getCurrentUserId(), meetId.toString(), UserBinder.class);
    }

    public boolean isMeetFeed() {
        return get("meet") != null;
    }

    public boolean isMeetDeleted() {
        UserBinder meet = getMeet();
        return meet == null || meet.isDeleted();
    }

    public String getMeetTopic() {
        UserBinder meet = getMeet();
        return meet == null ? "" : meet.getTopic();
    }

    /** 20 while the meet is in progress. */
    public int getLastMeetStatus() {
        UserBinder meet = getMeet();
        return meet != null && meet.isMeetStarted() ? 20 : 0;
    }

    public long getMeetStartedTime() {
        UserBinder meet = getMeet();
        return meet == null ? 0 : meet.getMeetStartTime();
    }

    public long getMeetEndedTime() {
        UserBinder meet = getMeet();
        return meet == null ? 0 : meet.getMeetEndTime();
    }

    public long getMeetScheduledStartTime() {
        UserBinder meet = getMeet();
        return meet == null ? 0 : meet.getScheduledStartTime();
    }

    public long getMeetScheduledEndTime() {
        UserBinder meet = getMeet();
        return meet == null ? 0 : meet.getScheduledEndTime();
    }

    public String getMeetRecordName() {
        return getString("record_name");
    }

    public long getMeetRecordSequence() {
        return getLong("record_sequence");
    }

    /** The recording's address, or null when it has none. */
    public String getMeetRecordUrl() {
        Object url = get("record_url");
        return url == null ? null : url.toString();
    }

    /** How much of a file being sent has gone up (0 to 100). */
    public long getTotalProgress() {
        return getLong("progress");
    }

    /** Tokens a bot's server accepts for the binder, or null when the bot cannot be reached. */
    public String getBoardViewTokens() {
        Object tokens = get("board_view_tokens");
        return tokens == null ? null : tokens.toString();
    }

    public String getCurrentUserId() {
        return SdkFactory.getBinderSdk().getCurrentUserId();
    }

    public String getCurrentUserToken() {
        return SdkFactory.getBinderSdk().getSessionToken();
    }
}
