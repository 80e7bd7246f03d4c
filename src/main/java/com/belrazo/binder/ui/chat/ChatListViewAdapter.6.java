package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.List;

/**
 * This adapter binds chat feed rows, choosing colours and indicators by whether the feed is the
 * user's own. It also acts as the click and long-click listener for the views it binds.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    private List<Boolean> itemFlags;
    private ChatListViewAdapterNotification notificationListener;
    private Context context;
    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;
    private ChatConfig chatConfig;
    private int myselfTitleColor = 0;
    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;
    private int defaultColor = 0;
    private int myNameColor = 0;
    private int outgoingNameTextColor = 0;
    private int authorTextColor = 0;
    private int meetTitleColor = 0;
    private int otherTextColor = 0;
    private int otherInfoColor = 0;
    private int otherActionColor = 0;
    private int incomingSubtextColor = 0;
    private int pinnedCount = 0;

    private ColorFilter highlightFilter;
    private ColorFilter otherColorFilter;

    /**
     * This kind is passed to createTypeIconSpan to choose the icon that replaces the tag.
     */
    enum FeedKind {
        QUOTE,
        FILE, MEET, TODO, TRANSACTION
    }

    private void updateIndicators(ViewHolder holder, DecoratedFeed feed) {
        if (holder.todoIndicator != null) {
            holder.todoIndicator.setVisibility(View.GONE);
        }
        if (holder.dueDateIv != null) {
            holder.dueDateIv.setVisibility(View.GONE);
        }
        if (holder.checklistIv != null) {
            holder.checklistIv.setVisibility(View.GONE);
        }
        if (holder.assignIv != null) {
            holder.assignIv.setVisibility(View.GONE);
        }
        if (holder.priorityIv != null) {
            holder.priorityIv.setVisibility(View.GONE);
        }
        if (holder.replyAvatarContainer != null) {
            holder.replyAvatarContainer.setVisibility(View.GONE);
        }
        if (holder.avatarContainer != null) {
            holder.avatarContainer.removeAllViews();
        }
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        boolean isTodoCompleted = false;
        if (feed.getFeedType() == 11) {
            BinderTodo todo = originalFeed.getTodo();
            if (todo == null) {
                return;
            }

            if (holder.dueDateIv != null) {
                isTodoCompleted = todo.isCompleted();
                long dueDate = todo.getDueDate();
                if (dueDate > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                // Completed items keep their icons visible but disabled, so their drawable state
                // can differ.
                holder.dueDateIv.setEnabled(!isTodoCompleted);
            }
            if (holder.assignIv != null) {
                if (todo.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isTodoCompleted);
            }
            if (holder.priorityIv != null) {
                if (todo.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isTodoCompleted);
            }
        } else {
            BinderFlow flow = originalFeed.getFlow();
            if (flow == null) {
                return;
            }
            isTodoCompleted = flow.isCompleted();
            EntityBase baseObject = flow.getBaseObject();
            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
                // A flow with no due date of its own falls back to the due date of a BinderTodo
                // base object.
                if (dueDate == 0 && baseObject != null && baseObject instanceof BinderTodo) {
                    dueDate = ((BinderTodo) baseObject).getDueDate();
                }
                if (dueDate > 0) {
                    holder.dueDateIv.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIv.setVisibility(View.GONE);
                }
                holder.dueDateIv.setEnabled(!isTodoCompleted);
            }
            if (holder.checklistIv != null) {
                int checkListCount = flow.getChecklistCount();
                if (checkListCount > 0) {
                    holder.checklistIv.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIv.setVisibility(View.GONE);
                }
                holder.checklistIv.setEnabled(!isTodoCompleted);
            }
            if (holder.assignIv != null) {
                if (flow.getAssignee() != null) {
                    holder.assignIv.setVisibility(View.VISIBLE);
                } else {
                    holder.assignIv.setVisibility(View.GONE);
                }
                holder.assignIv.setEnabled(!isTodoCompleted);
            }
            if (holder.priorityIv != null) {
                if (flow.isMarked()) {
                    holder.priorityIv.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIv.setVisibility(View.GONE);
                }
                holder.priorityIv.setEnabled(!isTodoCompleted);
            }
            if (holder.todoIndicator != null) {
                if (flow.hasTodoFlag()) {
                    holder.todoIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.todoIndicator.setVisibility(View.GONE);
                }
                holder.todoIndicator.setEnabled(!isTodoCompleted);
            }
        }
    }

    private void applyReplyCommentColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int color = 0;
        if (feed.isMyself()) {
            color = myselfTitleColor;
        } else {
            color = otherTextColor;
        }

        if (color != 0) {
            holder.replyComment.setTextColor(color);
        }
    }

    private void applyVoiceTimerColor(DecoratedFeed feed, VoiceFeedHolder holder) {
        if (feed == null || holder == null)
            return;

        int color = 0;
        if (feed.isMyself()) {
            color = myselfTitleColor;
        } else {
            color = otherTextColor;
        }

        if (color != 0) {
            holder.setTimerTextColor(color);
        }
    }

    private void applyTextColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        if (holder.text != null) {
            int color = pinnedCount;
            if (color != 0)
                holder.text.setTextColor(color);
        }
    }

    private void applyPageCountColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int color = 0;
        if (feed.isMyself()) {
            color = myselfTitleColor;
        } else {
            color = otherTextColor;
        }

        // A colour of 0 is treated as unconfigured throughout this adapter and leaves the view's
        // current colours untouched. Because of this, fully transparent black can never be
        // applied.
        if (color == 0)
            return;

        if (holder.pageCountTv != null) {
            // The page count is drawn as white text on a background of the bubble's title colour.
            holder.pageCountTv.setTextColor(context.getResources().getColor(R.color.white));
            holder.pageCountTv.setBackgroundColor(color);
        }
        if (holder.title != null) {
            holder.title.setTextColor(color);
        }
    }

    private void applyTitleColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int titleColor = 0;
        int infoColor = 0;
        int subtextColor = 0;

        // The title and subtext share one colour, while the web link uses the side's info colour.
        if (feed.isMyself()) {
            titleColor = myselfTitleColor;
            infoColor = myselfTitleColor;
            subtextColor = myselfInfoColor;
        } else {
            titleColor = otherTextColor;
            infoColor = otherTextColor;
            subtextColor = otherInfoColor;
        }

        if (holder.title != null && titleColor != 0) {
            holder.title.setTextColor(titleColor);
        }

        if (holder.subtext != null && infoColor != 0) {
            holder.subtext.setTextColor(infoColor);
        }

        if (holder.weblinkUrl != null && subtextColor != 0) {
            holder.weblinkUrl.setTextColor(subtextColor);
        }
    }

    private void applyAttachmentColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int attachmentTextColor = 0;
        int attachmentIconColor = 0;
        if (feed.isMyself()) {
            // Attachment text follows the title colour, while icons and the email indicator use
            // the side's action colour.
            attachmentTextColor = myselfTitleColor;
            attachmentIconColor = myselfActionColor;
        } else {
            attachmentTextColor = otherTextColor;
            attachmentIconColor = otherActionColor;
        }

        if (holder.text != null && attachmentTextColor != 0) {
            holder.text.setTextColor(attachmentTextColor);
        }
        if (holder.emailIndicator != null && attachmentIconColor != 0) {
            holder.emailIndicator.setDefaultColor(attachmentIconColor);
        }
        if (holder.attachmentContainer != null && attachmentIconColor != 0) {
            int childCount = holder.attachmentContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each child of the attachment container is cast to ViewGroup. Any other child
                // type would throw a ClassCastException.
                ViewGroup child = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                View ivAttachmentIcon = child.findViewById(R.id.iv_file_icon);
                View tvAttachmentName = child.findViewById(R.id.tv_attachment_name);
                if (ivAttachmentIcon != null && ivAttachmentIcon instanceof BrandingStateImageView) {
                    int color = attachmentIconColor;
                    ((BrandingStateImageView) ivAttachmentIcon).setDefaultColor(attachmentIconColor);
                    ((BrandingStateImageView) ivAttachmentIcon).setColorFilter(new LightingColorFilter(0xFF000000, color));
                }

                if (ivAttachmentIcon != null && tvAttachmentName instanceof TextView) {
                }
            }
        }
    }

    private void applyPlaceholderColors(DecoratedFeed feed, ViewHolder holder) {
    }

    private void applyUnusedColors(DecoratedFeed feed, ViewHolder holder) {
    }

    private void applyReplyColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        // The reply title and the deleted-attachment text take the side's info colour. The re-key
        // title and the object owner take its action colour.
        int titleColor = 0;
        int infoColor = 0;
        if (feed.isMyself()) {
            titleColor = myselfInfoColor;
            infoColor = myselfActionColor;
        } else {
            titleColor = otherInfoColor;
            infoColor = otherActionColor;
        }

        if (holder.reKeyTitle != null && infoColor != 0) {
            holder.reKeyTitle.setTextColor(infoColor);
        }

        if (holder.replyTitle != null && titleColor != 0) {
            holder.replyTitle.setTextColor(titleColor);
        }

        if (holder.objectOwner != null && infoColor != 0) {
            holder.objectOwner.setTextColor(infoColor);
        }

        if (holder.attachmentDeleteTv != null && titleColor != 0) {
            holder.attachmentDeleteTv.setTextColor(titleColor);
        }

        if (holder.voiceCommentHolder != null) {
            applyVoiceTimerColor(feed, holder.voiceCommentHolder);
        }

        applyCommentTextColor(feed, holder.replyComment);
    }

    private void applyColorFilters(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }

        ColorFilter tintFilter = null;
        int colorToUse = 0;
        // Feeds by the user take the highlight filter and name colour. All other feeds take the
        // other-side filter and incoming subtext colour.
        if (feed.isMyself()) {
            tintFilter = highlightFilter;
            colorToUse = myNameColor;
        } else {
            tintFilter = otherColorFilter;
            colorToUse = incomingSubtextColor;
        }

        // Without a filter for this side, the method returns before the reply-count colour is
        // applied as well.
        if (tintFilter == null)
            return;

        if (holder.todoIndicator != null) {
            holder.todoIndicator.setColorFilter(tintFilter);
        }

        if (holder.dueDateIv != null) {
            holder.dueDateIv.setColorFilter(tintFilter);
        }

        if (holder.checklistIv != null) {
            holder.checklistIv.setColorFilter(tintFilter);
        }

        if (holder.assignIv != null) {
            holder.assignIv.setColorFilter(tintFilter);
        }

        if (holder.priorityIv != null) {
            holder.priorityIv.setColorFilter(tintFilter);
        }

        if (holder.replyCount != null) {
            if (colorToUse != 0) {
                holder.replyCount.setTextColor(colorToUse);
            }
        }
    }

    private void prepareOriginalFeed(final ViewHolder holder, DecoratedFeed feed) {
        feed.getOriginalFeed();
    }

    private void bindMissedCall(ViewHolder holder, DecoratedFeed feed) {
        if (holder.missedCallText != null) {
            String tips = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME, DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getMeetEndedTime()));
            holder.missedCallText.setText(tips);
        }

        if (holder.missedCallContainer != null) {
            // The click listener is set only for feeds that isUcMeetFeed accepts. Otherwise the
            // container's listener is left as it was.
            if (isUcMeetFeed(feed))
                holder.missedCallContainer.setOnClickListener(this);

        }
    }

    private void bindNoteUpdate(ViewHolder holder, DecoratedFeed feed) {
        String sourceFileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        // placeholder that gets replaced by the file type icon span
        String tag = "[TAGICON]";
        // Newlines are removed so the file name stays on one line. This is also the exact string
        // whose length is subtracted later, so the span bounds depend on it.
        sourceFileName = tag + " " + sourceFileName.replaceAll("\n", "");
        String msg = ApplicationDelegate.getString(R.string.Updated_a_note_, sourceFileName);
        int actionColor = 0;
        int cmdColor = 0;

        if (feed.isMyself()) {
            actionColor = myselfActionColor;
            cmdColor = myselfInfoColor;
        } else {
            actionColor = otherActionColor;
            cmdColor = otherInfoColor;
        }

        SpannableStringBuilder sp = new SpannableStringBuilder(msg);
        // The user-name span runs from 0 to msg.length() minus sourceFileName.length(), so it
        // colours everything before the file name. This only holds while the file name ends the
        // localized string. For example, a 30-character msg ending in a 16-character
        // sourceFileName gets its first 14 characters coloured.
        sp.setSpan(createTypeIconSpan(feed, FeedKind.FILE), msg.indexOf(tag), msg.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userNameSpan = new ForegroundColorSpan(actionColor != 0 ? actionColor : ApplicationDelegate.getColor(R.color.mxCommon4));
        sp.setSpan(userNameSpan, 0, (msg.length() - sourceFileName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(sp);
        // New WRAP_CONTENT params replace whatever params the recycled title had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(params);
        // The base colour applies only to text not covered by a ForegroundColorSpan, which in
        // practice means the file name. A colour of 0 means unset and falls back to the resource
        // colour.
        holder.title.setTextColor(cmdColor != 0 ? cmdColor : context.getResources().getColor(R.color.mxCommon3));
    }

    /**
     * This builds the signing-status line for a signature file. Only type 1200 produces text, and
     * the sign status picks the message.
     */
    private void bindSignatureStatus(ViewHolder holder, DecoratedFeed feed) {
        boolean isFileDesc = false;
        String msg = "";

        BinderFeed f = feed.getOriginalFeed();
        SignatureFile signatureFile = f.getSignatureFile();
        String sourceFileName = SignUtils.getSignatureFileName(f);

        int actionColor = 0;
        int cmdColor = 0;

        if (feed.isMyself()) {
            actionColor = myselfActionColor;
            cmdColor = myselfInfoColor;
        } else {
            actionColor = otherActionColor;
            cmdColor = otherInfoColor;
        }

        // placeholder that gets replaced by the file type icon span
        String tag = "[TAGICON]";
        sourceFileName = tag + " " + sourceFileName.replaceAll("\n", "");
        switch (f.getType()) {
            case 1200:
                switch (signatureFile.getSignStatus()) {
                    case 0:
                        BinderSignee signer = f.getSignee();
                        // For status 0, a message is produced only when the signee has completed.
                        // Otherwise msg stays empty.
                        if (signer.isCompleted()) {
                            msg = ApplicationDelegate.getString(R.string.Signed_, sourceFileName);
                        }
                        break;
                    case 20:
                        msg = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, sourceFileName);
                        isFileDesc = true;
                        break;
                    case 30:
                        if (f.isSelfSigned()) {
                            msg = ApplicationDelegate.getString(R.string.Signed_, sourceFileName);
                            isFileDesc = true;
                        } else {
                            msg = ApplicationDelegate.getString(R.string.Signing_completed_, sourceFileName);
                        }
                        break;
                    case 40:
                        msg = ApplicationDelegate.getString(R.string.Declined_to_sign_, sourceFileName);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        SpannableStringBuilder sp = new SpannableStringBuilder(msg);
        // The same span arithmetic as in bindNoteUpdate applies here. The tag and the file name
        // must appear in msg, and the file name must be at its end.
        sp.setSpan(createTypeIconSpan(feed, FeedKind.FILE), msg.indexOf(tag), msg.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userNameSpan = new ForegroundColorSpan(actionColor != 0 ? actionColor : ApplicationDelegate.getColor(R.color.mxCommon4));
        sp.setSpan(userNameSpan, 0, (msg.length() - sourceFileName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(sp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(params);
        holder.title.setTextColor(cmdColor != 0 ? cmdColor : context.getResources().getColor(R.color.mxCommon3));

        // Indicators are shown only for the statuses that set isFileDesc. All other statuses pass
        // null, which only resets them.
        if (isFileDesc) {
            updateIndicators(holder, feed);
        } else {
            updateIndicators(holder, null);
        }
    }

    private void bindAvatar(final ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null) {
            return;
        }

        // The user's own messages never show an avatar. Other users' avatars are tagged with the
        // feed so a click can recover it.
        if (feed.isMyself()) {
            holder.avatar.setVisibility(View.GONE);
            return;
        } else {
            holder.avatar.setTag(feed);
        }

        if (feed.getFeedType() == 10) {
            holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            final BinderFeed originalFeed = feed.getOriginalFeed();
            final BinderMember user = originalFeed.getActor();
            if (user != null) {
                // The loader is called only when the member has no picture path. Otherwise the
                // path and initials set the avatar directly.
                String avatarPath = user.getPicture();
                holder.avatar.setAvatarPicture(avatarPath, UserNameUtil.getInitials(user));
                if (TextUtils.isEmpty(avatarPath)) {
                    // The key includes the picture sequence, so a changed picture yields a
                    // different tag than the earlier load.
                    String key = String.format("%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), user.getPictureSequence());
                    holder.avatar.setTag(R.id.glide_image_view_tag, key);
                    MXImageLoader.loadBinderMemberAvatar(feed, user, holder.avatar);
                }
            } else {
                holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (user != null) {
                // Presence shows only if the member is online and the online indicator feature is
                // enabled.
                holder.avatar.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }

        boolean visible = false;
        int position = getPosition(feed);
        // Among consecutive rows, only the one at the end of a group shows the avatar.
        if (isLastInGroup(position)) {
            visible = true;
        }
        holder.avatar.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void bindOriginalFeed(ViewHolder holder, DecoratedFeed feed) {
        bindPageThumbnail(holder, feed, false);
    }

}
