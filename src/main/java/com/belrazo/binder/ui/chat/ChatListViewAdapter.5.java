package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import org.jsoup.helper.StringUtil;

/**
 * Binds chat feed items into recycled row holders. Each bind method resets the visibility, width
 * and line limits it touches, so a reused row keeps nothing from the item it showed before.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    private ChatListViewAdapterNotification listener;
    private Context context;
    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;
    private ChatConfig chatConfig;
    private int myselfTitleColor = 0;
    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;
    private int defaultColor = 0;
    private int pinnedCount = 0;
    /**
     * Zero means unset; bindNameAndTime then keeps the view's own name color.
     */
    private int actorNameTextColor = 0;
    private BinderChatProvider chatProvider;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;
    private BitmapDrawable placeholderDrawable;
    private BitmapDrawable fileIconDrawable;

    /**
     * Passed to createTypeIconSpan to choose the icon drawn over the "[ICONTAG]" placeholder.
     */
    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    private void bindNameAndTime(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        long time = originalFeed.getTimestamp();
        String actorName;
        // Type 10 feeds use the sender's name and fall back to the sender's email when the name is
        // empty. All other feeds use the actor's full name.
        if (feed.getFeedType() == 10) {
            actorName = feed.getOriginalFeed().getSenderName();
            if (TextUtils.isEmpty(actorName)) {
                actorName = feed.getOriginalFeed().getSenderEmail();
            }
        } else {
            actorName = BinderFeedUtil.getActorFullName(originalFeed);
        }
        if (holder.mNameAndTimeTextView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mNameAndTimeTextView
                    .getLayoutParams();
            // The width is reset to WRAP_CONTENT because a recycled row may carry another width
            // from its last use.
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(params);
            // A nonzero value is applied as the time text color; zero keeps the view's default.
            if (pinnedCount != 0) {
                holder.mNameAndTimeTextView.setTimeTextColor(pinnedCount);
            }
            // Only someone else's message that starts a group shows the actor name. Own messages
            // and follow-ups show just the time, without the " - " separator.
            if (!feed.isMyself() && isFirstInGroup(getPosition(feed))) {
                if (actorNameTextColor != 0) {
                    holder.mNameAndTimeTextView.setNameTextColor(actorNameTextColor);
                }
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues(actorName, " - " + DateFormatUtil.formatOnlyTime(time));
            } else {
                holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
                holder.mNameAndTimeTextView.setValues("", DateFormatUtil.formatOnlyTime(time));
            }
        }
    }

    private void bindSendingProgress(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        // The spinner stays until the feed reports progress done. The cancel button and upload bar
        // show only while a file is uploading.
        boolean isProgressDone = feed.isProgressDone();
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // The total progress is truncated to int for the progress bar.
            holder.pbUploading.setProgress((int) originalFeed.getTotalProgress());
        }
        bindPageThumbnail(holder, feed, true);
        bindTitle(holder, feed, context);
        updateIndicators(holder, feed);
        updatePageIndicator(holder, originalFeed);
    }

    private void updatePageIndicator(ViewHolder holder, BinderFeed feed) {
        if (holder.pageIndicator != null && feed != null) {
            // The indicator shows only for page-based feeds whose first page has type 20. It is
            // hidden when there is no first page.
            if (isPageBased(feed)) {
                BinderPage cpage = feed.getFirstPage();
                if (cpage == null) {
                    holder.pageIndicator.setVisibility(View.GONE);
                } else {
                    int boardPageType = cpage.getType();
                    if (boardPageType == 20) {
                        holder.pageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.pageIndicator.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    private boolean isPageBased(BinderFeed feedObject) {
        if (feedObject == null) {
            return false;
        } else {
            int feedType = feedObject.getType();
            // Type 200 is page-based unless its page-create subtype is 5 or 6. The listed types
            // are never page-based. Any other type counts as page-based.
            switch (feedType) {
                case 200:
                    int subType = BinderFeedUtil.getFeedPageCreateSubType(feedObject);
                    return (5 == subType) || (6 == subType) ? false : true;
                case 100:
                case 101:
                case 102:
                case 250:
                case 270:
                case 271:
                case 272:
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 700:
                case 701:
                case 702:
                case 703:
                    return false;
                default:
                    return true;
            }
        }
    }

    private void bindTitle(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.title == null || feed == null) {
            return;
        }
        holder.title.setText(BinderFeedUtil.getFileName(feed.getOriginalFeed()));
    }

    private void bindText(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());
        int originalFeedType = originalFeed.getType();
        // Placeholder that is covered by the type icon span
        String tag = "[ICONTAG]";
        // Deletion and cancel feeds get an icon span. Type 1200 also gets a clickable file name.
        // Type 1221 gets an icon for the transaction title. Everything else falls back to the
        // provider's plain text.
        if (originalFeedType == 603
                || originalFeedType == 805
                || originalFeedType == 1201
                || originalFeedType == 250
                || originalFeedType == 742
                || originalFeedType == 628) {
            String actorName = BinderFeedUtil.getActorName(originalFeed);
            FeedKind type;
            String info;
            if (originalFeedType == 603) {
                type = FeedKind.TODO;
                String title = tag + " " + originalFeed.getActivityTodo().getName();
                info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            } else if (originalFeedType == 742
                    || originalFeedType == 628) {
                type = FeedKind.TODO;
                String title = tag + " " + originalFeed.getActivityFlow().getName();
                info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            } else if (originalFeedType == 805) {
                type = FeedKind.MEET;
                String title = tag + " " + originalFeed.getMeetTopic();
                info = ApplicationDelegate.getString(R.string.canceled_x, actorName, title);
            } else if (originalFeedType == 1201) {
                type = FeedKind.FILE;
                String fileName = SignUtils.getSignatureFileName(originalFeed);
                String title = tag + " " + fileName;
                info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            } else if (originalFeedType == 250) {
                type = FeedKind.FILE;
                List<BinderFile> files = originalFeed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                // Deleted files are listed by name, separated by " , ". For example, two files
                // give "a.pdf , b.pdf".
                String name = StringUtil.join(names, " , ");
                String title = tag + " " + name;
                info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            } else {
                return;
            }
            // The time is appended before the span offsets are taken, so indexOf runs on the final
            // string. The offsets point at the placeholder's first occurrence.
            info += time;
            SpannableString spanString = new SpannableString(info);
            spanString
                    .setSpan(createTypeIconSpan(feed, type), info.indexOf(tag), info.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.text != null) {
                holder.text.setText(spanString);
            }
        } else if (originalFeedType == 1200) {
            String fileName = SignUtils.getSignatureFileName(originalFeed);
            String title = tag + " " + fileName;
            // The formatted resource must keep the title argument. Otherwise indexOf returns -1
            // and setSpan throws.
            String info = ApplicationDelegate.getString(R.string.Signing_completed_, title);
            FeedKind type = FeedKind.FILE;
            info += time;
            SpannableString spanString = new SpannableString(info);
            spanString
                    .setSpan(createTypeIconSpan(feed, type), info.indexOf(tag), info.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpanNoUnderline.OnClickListener listener = new ClickableSpanNoUnderline.OnClickListener() {
                @Override
                public void onClick(View widget, ClickableSpanNoUnderline span) {
                    if (ChatListViewAdapter.this.listener != null) {
                        ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.SIGN, feed,
                                holder.text, null);
                    }
                }
            };
            ClickableSpanNoUnderline clickableSpan = new ClickableSpanNoUnderline(OrgBranding.getInstance()
                    .getBrandingColor(), listener);
            // The clickable span covers the first occurrence of the file name, in branding color.
            // Clicks report SIGN to the listener along with this feed.
            spanString.setSpan(clickableSpan, info.indexOf(fileName), info.indexOf(fileName) + fileName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.text != null) {
                holder.text.setText(spanString);
                // Clickable spans only receive taps when LinkMovementMethod is set on the
                // TextView.
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (originalFeedType == 1221) {
            String actorName = BinderFeedUtil.getActorName(originalFeed);
            String name = originalFeed.getTransactionTitle();
            if (name == null) {
                name = "";
            }
            String title = tag + " " + name;
            String info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            FeedKind type = FeedKind.FILE;
            info += time;
            SpannableString spanString = new SpannableString(info);
            spanString
                    .setSpan(createTypeIconSpan(feed, type), info.indexOf(tag), info.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.text != null) {
                holder.text.setText(spanString);
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            String info = chatProvider.getFeedContentText(originalFeed);
            info += time;
            int status = originalFeed.getStatus();
            switch (status) {
                case 10:
                case 20:
                case 30:
                    if (holder.text != null) {
                        holder.text.setText(info);
                    }
                    break;
                default:
                    holder.text.setText(info);
                    break;
            }
        }
    }

    private void bindContentText(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        int originalFeedType = originalFeed.getType();
        // Types 610 and 623 render as a two-line due notice. Other types get unlimited lines,
        // undoing the limit bindTodoDue sets on a recycled view.
        if (originalFeedType == 610 ||
                originalFeedType == 623) {
            bindTodoDue(holder, feed);
        } else {
            String info = chatProvider.getFeedContentText(originalFeed);
            if (holder.text != null) {
                holder.text.setMaxLines(Integer.MAX_VALUE);
                holder.text.setText(info);
            }
        }
    }

    private void bindTodoDue(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        int originalFeedType = originalFeed.getType();
        String tag = "[ICONTAG]";
        FeedKind type = null;
        String title = "";
        long due = 0;
        boolean isCompleted = false;
        int todoNameCount = 0;
        if (originalFeedType == 610) {
            type = FeedKind.TODO;
            String todoName = originalFeed.getActivityTodo().getName();
            title = " " + tag + " " + todoName;
            due = originalFeed.getTodoDueDate();
            isCompleted = originalFeed.getActivityTodo().isCompleted();
            todoNameCount = todoName.length();
        } else {
            // If type 623 has no flow, the title stays empty and no icon is set. The color span
            // then covers the whole string.
            BinderFlow flow = originalFeed.getFlow();
            if (flow != null) {
                due = originalFeed.getDueDate();
                type = FeedKind.TODO;
                title = flow.getName();
                isCompleted = flow.isCompleted();
                todoNameCount = title.length();
                if (type != null) {
                    title = " " + tag + " " + title;
                } else {
                    title = " " + title;
                }
            }
        }
        String info = ApplicationDelegate.getString(R.string.feed_todo_due_today) + title;
        SpannableString spanString = new SpannableString(info);
        if (type != null) {
            spanString
                    .setSpan(createTypeIconSpan(feed, type), info.indexOf(tag), info.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ForegroundColorSpan span;
        span = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon4));
        // Only the due-today prefix is colored; the icon and name keep the default color.
        spanString.setSpan(span, 0, info.length() - title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isCompleted) {
            StrikethroughSpan span1 = new StrikethroughSpan();
            spanString
                    .setSpan(span1, info.length() - todoNameCount, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.text != null) {
            holder.text.setMaxLines(2);
            holder.text.setText(spanString);
        }
    }

    private void bindPositionComment(ViewHolder holder, DecoratedFeed feed) {
        BinderPositionComment positionComment = feed.getOriginalFeed().getPositionComment();
        // A feed without a position comment leaves the row as it is and only logs a warning.
        if (positionComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }
        BinderPage binderPage = positionComment.getPage();
        if (holder.pbSending != null) {
            // The sending spinner shows until the feed comes from the server.
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, binderPage, positionComment);

        String comment = BinderCommentUtil.getComment(positionComment);
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.VISIBLE);
            // Edited comments get the edit tag appended to the comment text.
            if (positionComment.isModified()) {
                holder.replyComment.setText(EditTagUtil.getEditTagString(new SpannableStringBuilder(comment)));
            } else {
                holder.replyComment.setText(comment);
            }
        }
        updateIndicators(holder, feed);
    }

    private void bindPageComment(ViewHolder holder, DecoratedFeed feed) {
        if (holder.pbSendingTo != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSendingTo.setVisibility(View.GONE);
            } else {
                holder.pbSendingTo.setVisibility(View.VISIBLE);
            }
        }
        // These containers are hidden because a recycled row may still show them from another feed
        // type.
        if (holder.audioContainer != null) {
            holder.audioContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
        if (holder.replyComment != null) {
            holder.replyComment.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        BinderComment pageComment = feed.getOriginalFeed().getPageComment();
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        // The file preview is bound when the first page is not type 60, or when it is type 60 but
        // has a thumbnail. With no first page, nothing is bound.
        if ((page != null) && (page.getType() != 60 || page.hasThumbnail())) {
            bindUploadedFile(holder, feed, true);
        }
        String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        setReplyTitle(holder, fileName, true);
        bindQuote(holder, feed, pageComment);
    }

    private void setReplyTitle(ViewHolder holder, String title, boolean isBrandingColor) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                // Newlines are removed and one trailing space is added; for example, "a\nb"
                // becomes "ab ".
                holder.replyTitle.setText(String.format("%s%s", title.replaceAll("\n", ""), " "));
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void bindContentContainer(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.contentContainer != null) {
                int width = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context, 40.0F);
                holder.contentContainer.setMinimumWidth(width);
            }
        } else {
            holder.contentContainer.setMinimumWidth(0);
        }
        if (holder.voiceCommentHolder != null) {
            holder.voiceCommentHolder.updateAudioState(feed);
        }
        updateIndicators(holder, feed);
    }

    private void bindFlexibleText(ViewHolder holder, DecoratedFeed feed) {
        if (holder.flexibleRichTextView == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        // This is the same rule as bindContentContainer but with a 20dp margin, applied to the
        // text view itself.
        if (flow != null && flow.hasTodoFlag()) {
            if (holder.mNameAndTimeTextView != null) {
                int width = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context, 20.0F);
                holder.flexibleRichTextView.setMinWidth(width);
            }
        } else {
            holder.flexibleRichTextView.setMinWidth(0);
        }
        BinderComment binderComment = originalFeed.getBinderComment();
        if (binderComment != null) {
            String comment;
            // Rich text is used when it is not empty; otherwise the plain text is used.
            if (!TextUtils.isEmpty(binderComment.getRichText())) {
                comment = binderComment.getRichText();
            } else {
                comment = binderComment.getText();
            }
            if (binderComment.isModified()) {
                // This marker is appended to the text of edited comments.
                comment += "~!@#_EDIT_TAG_~!@#";
            }
            holder.flexibleRichTextView.setText(comment);
        } else {
            holder.flexibleRichTextView.setText("");
        }
        // The feed is stored on the view so click handlers can read it back from the view.
        holder.flexibleRichTextView.setTag(feed);
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(originalFeed.isServerFeed() ? View.GONE : View.VISIBLE);
        }
        updateIndicators(holder, feed);
    }
}
