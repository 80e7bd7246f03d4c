package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Binds DecoratedFeed rows for a chat list. Each row type has its own bind method, and views in
 * the ViewHolder are optional and null-checked unless noted.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements
        View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    private ChatListViewAdapterNotification listener;
    private Context context;
    /**
     * A colour of 0 means "not set": every use checks != 0 and falls back to a resource or
     * branding colour. Fully transparent therefore cannot be chosen.
     */
    private int defaultTextColor = 0;
    private int myselfTitleColor = 0;
    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;
    private int defaultColor = 0;
    private int myNameColor = 0;

    private int otherTextColor = 0;
    private int otherInfoColor = 0;
    private int otherActionColor = 0;
    private int incomingTitleTextColor = 0;
    private int incomingSubtextColor = 0;
    private int pinnedCount = 0;
    private int actorNameTextColor = 0;

    private ColorFilter highlightFilter;
    private ColorFilter otherColorFilter;
    /**
     * Built once when the class loads and shared by all instances.
     */
    private static final ForegroundColorSpan defaultSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));
    private BinderChatProvider chatProvider;

    // the feed type icon
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION,
    }

    private void setFeedPin2(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder != null && feed != null) {
            BinderFeed feedObject = feed.getOriginalFeed();
            if (feedObject == null) {
                Log.e(TAG, "setFeedPin(), feedObject is null");
                return;
            }
            if (holder.tvAllPinnedItems != null) {
                holder.tvAllPinnedItems.setTag(feed);
            }
            if (holder.pinContainer != null) {
                holder.pinContainer.setTag(feed);
            }
            // Every optional part of the pin area is hidden first. Each branch below shows only
            // the parts it fills, so a recycled row keeps nothing from its previous feed.
            int pinFeedType = feedObject.getPinnedFeedContentType();
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.GONE);
            }
            if (holder.pinAudioContainer != null) {
                holder.pinAudioContainer.setVisibility(View.GONE);
            }
            if (holder.pinPicContainer != null) {
                holder.pinPicContainer.setVisibility(View.GONE);
            }
            if (holder.tvPinContent != null) {
                holder.tvPinContent.setVisibility(View.GONE);
            }
            if (pinFeedType == 102) {
                if (holder.tvPinTitle != null) {
                    holder.tvPinTitle.setText(R.string.Pinned_a_message);
                }
                BinderComment boardComment = feedObject.getBinderComment();
                if (boardComment != null) {
                    if (boardComment.hasMedia()) {
                        if (holder.pinAudioContainer != null) {
                            holder.pinAudioContainer.setVisibility(View.VISIBLE);
                        }
                        if (holder.voiceCommentHolder != null) {
                            holder.voiceCommentHolder.updateAudioState(feed);
                        }
                    } else {
                        if (holder.tvPinContent != null) {
                            holder.tvPinContent.setVisibility(View.VISIBLE);
                            holder.tvPinContent.setText(String.format("\"%s\"", boardComment.getText()));
                        }
                    }
                    BinderMember actor = boardComment.getCommenter();
                    String actorName = UserNameUtil.getActorFullName(actor);
                    // String.format would print "null" for a missing name, so it is replaced with
                    // an empty string.
                    if (actorName == null) {
                        actorName = "";
                    }
                    // Shows both date and time, and adds the flag from
                    // AndroidUtils.getSystemHourFormat to pick the hour format.
                    String updateTime = DateUtils.formatDateTime(getContext(), boardComment.getUpdatedTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                    if (holder.tvPinSubtitle != null) {
                        holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                        // Joins name and time with U+30FB (katakana middle dot), e.g. "Name・<date
                        // time>".
                        holder.tvPinSubtitle.setText(String.format("%s\u30fb%s", actorName, updateTime));
                    }
                }
            } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
                if (holder.tvPinTitle != null) {
                    holder.tvPinTitle.setText(R.string.Pinned_a_link);
                }
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
                }
            } else if (pinFeedType == 200) {
                if (holder.tvPinTitle != null) {
                    holder.tvPinTitle.setText(R.string.Pinned_a_file);
                }
                BinderPage page = feedObject.getFirstPage();
                String fileName = null;
                BinderResource resource = feedObject.getResource();
                if (resource != null) {
                    fileName = resource.getName();
                }
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    // The resource name is preferred, and the first page's name is the fallback.
                    if (!TextUtils.isEmpty(fileName)) {
                        holder.tvPinSubtitle.setText(fileName);
                    } else {
                        if (page != null) {
                            holder.tvPinSubtitle.setText(page.getName());
                        }
                    }
                }
                if (page != null) {
                    if (holder.pinPicContainer != null) {
                        holder.pinPicContainer.setVisibility(View.VISIBLE);
                    }
                    // The thumbnail is requested whenever a first page exists, even when
                    // pinPicContainer is null.
                    MXImageLoader.loadPageThumbnail(page, holder.pic);
                }
            }
        } else {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }


    /**
     * Conversations hide the whole row. Any other binder shows its topic, description, member
     * count and invite action. getOriginalFeed() must not be null here.
     */
    private void bindBinderFeed(ViewHolder holder, DecoratedFeed feed) {
        if (holder != null && feed != null) {
            BinderObject binder = feed.getOriginalFeed().getBinderObject();
            if (binder != null && !binder.isConversation()) {
                // not conversation will show these feeds.
                if (holder.itemView != null) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                if (holder.tvBinderTopic != null) {
                    holder.tvBinderTopic.setText(BinderUtil.getDisplayTitle(feed.getOriginalFeed()));
                }
                String description = feed.getOriginalFeed().getBinderObject().getDescription();
                if (holder.tvDescription != null) {
                    // An empty binder description falls back to the one from chatProvider.
                    if (TextUtils.isEmpty(description)) {
                        description = getFeedDescription(feed);
                    }
                    holder.tvDescription.setText(description);
                }
                if (holder.tvMembersCount != null) {
                    // The member count both selects the plural form and fills its placeholder.
                    holder.tvMembersCount.setText(context.getResources().getQuantityString(R.plurals.members, binder.getMemberCount(), binder.getMemberCount()));
                }
                if (holder.tvAddMembers != null) {
                    // Upper-cased with the device default locale.
                    holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
                }
                if (holder.tvAddMembers != null) {
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                        holder.tvAddMembers.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
                    } else {
                        holder.tvAddMembers.setVisibility(binder != null && binder.isConversation() ? View.VISIBLE : View.GONE);
                    }
                }
            } else {
                // conversation will hide this feed
                if (holder.itemView != null) {
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }

    /**
     * Returns null for a null feed. chatProvider must be set before this is called.
     */
    private String getFeedDescription(DecoratedFeed feed) {
        if (feed == null)
            return null;
        return chatProvider.getBinderDescription(feed.getOriginalFeed());
    }

    private void bindTodoView(ViewHolder holder, final DecoratedFeed feed, Context context) {

        BinderTodo todo = feed.getOriginalFeed().getTodo();
        if (todo != null) {
            bindTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
        }
    }

    private void bindFlowView(ViewHolder holder, final DecoratedFeed feed, Context context) {
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow != null) {
            bindTodoTitle(holder, feed, flow.getName(), flow.isCompleted());
        }
    }

    /**
     * Chooses colours by whether the feed is the user's own, then builds either an activity title
     * or the plain item name.
     */
    private void bindTodoTitle(ViewHolder holder, final DecoratedFeed feed, String todoName, boolean isCompleted) {
        if (feed == null || holder == null) {
            return;
        }
        if (holder.todoContainer != null) {
            holder.todoContainer.setTag(feed);
        }
        if (holder.todoTitle != null) {
            // The Paint stays with the recycled view, so strike-through from a previously bound
            // completed item is cleared before anything else.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        int todoTitleTextColor;
        int todoActiveActionColor;
        int todoIncomingActionColor;
        int defaultButtonsColor;
        int secondaryButtonsColor;
        if (feed.isMyself()) {
            todoTitleTextColor = myselfTitleColor;
            todoActiveActionColor = myselfActionColor;
            todoIncomingActionColor = myselfInfoColor;
            defaultButtonsColor = myNameColor;
            secondaryButtonsColor = myselfActionColor;
        } else {
            todoTitleTextColor = otherTextColor;
            todoActiveActionColor = otherActionColor;
            todoIncomingActionColor = otherInfoColor;
            defaultButtonsColor = incomingSubtextColor;
            secondaryButtonsColor = otherActionColor;
        }

        boolean bShowFlowData = false;
        int type = feed.getOriginalFeedType();
        String title = null;
        // Placeholder text that createTypeIconSpan covers with the type icon once the title is
        // built.
        String todoIcon = "[TODOICON]";
        String todoNameText = todoName.replaceAll("\n", "");
        final String todoString = " " + todoIcon + " " + todoNameText;
        boolean bCompleted = false;
        switch (type) {
            case 608:
            case 625:
                title = context.getString(R.string.Completed_x, todoString);
                bCompleted = true;
                break;
            case 609:
            case 626:
                title = context.getString(R.string.Reopened_x, todoString);
                break;
            case 624:
                // The activity flow and its assignee are read from the feed. A null assignee is
                // shown as a removed assignee, and flow itself must not be null.
                BinderFlow flow = feed.getOriginalFeed().getActivityFlow();
                BinderMember member = flow.getAssignee();
                if (member == null) {
                    title = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, todoString);
                } else if (member.isMyself()) {
                    title = ApplicationDelegate.getString(R.string.Assigned_to_you, todoString);
                } else {
                    title = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(member), todoString);
                }
                break;
            case 604:
                BinderMember user = feed.getOriginalFeed().getEffectedUser();
                // An effected user with an empty name is treated the same as no user, which shows
                // the removed-assignee text.
                if (user == null || TextUtils.isEmpty(user.getName())) {
                    title = ApplicationDelegate.getString(R.string.Removed_the_assignee_x, todoString);
                } else {
                    if (user.isMyself()) {
                        title = ApplicationDelegate.getString(R.string.Assigned_to_you, todoString);
                    } else {
                        title = ApplicationDelegate.getString(R.string.Assigned_to_x_x, UserNameUtil.getActorFullName(user), todoString);
                    }
                }
                break;

            case 650:
            case 651:
            case 652:
            case 657:
            case 656:
                title = ApplicationDelegate.getString(R.string.Added_a_checklist, todoString);
                break;
            case 780:
                title = ApplicationDelegate.getString(R.string.Updated_title_x, todoString);
                break;
            case 781:
                title = ApplicationDelegate.getString(R.string.Updated_description_x, todoString);
                break;
            case 602:
                title = ApplicationDelegate.getString(R.string.Updated_x, todoString);
                break;
            // Any type not listed shows the item itself: a checkbox and the raw name, struck
            // through and disabled when completed.
            default:
                if (holder.todoCheckbox != null) {
                    holder.todoCheckbox.setVisibility(View.VISIBLE);
                }
                if (holder.todoTitle != null && holder.todoCheckbox != null) {
                    holder.todoTitle.setText(todoName);
                    holder.todoTitle.getPaint().setFlags(isCompleted ? holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG : holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    if (isCompleted) {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                        if (secondaryButtonsColor != 0) {
                            holder.todoCheckbox.setDisableDefaultColor(secondaryButtonsColor);
                        }
                        holder.todoCheckbox.setActivated(false);
                        holder.todoCheckbox.setEnabled(false);
                    } else {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                        if (defaultButtonsColor != 0) {
                            holder.todoCheckbox.setActivateDefaultColor(defaultButtonsColor);
                        }
                        holder.todoCheckbox.setActivated(true);
                        holder.todoCheckbox.setEnabled(true);
                    }
                }

                // Type 627 still gets the checkbox layout, but its indicators are bound without
                // feed data.
                if (type != 627) {
                    bShowFlowData = true;
                }
                break;
        }
        // A non-empty title means an activity line, which has no checkbox or reply avatar. The
        // default branch leaves title null and falls through to the plain styling.
        if (!TextUtils.isEmpty(title)) {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.GONE);
            }
            if (holder.replyAvatarContainer != null) {
                holder.replyAvatarContainer.setVisibility(View.GONE);
            }
            // Spans are placed using indexes computed on this padded string.
            title = title + " ";
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
            ssBuilder.setSpan(createTypeIconSpan(feed, FeedKind.TODO), title.indexOf(todoIcon), title.indexOf(todoIcon) + todoIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(todoActiveActionColor != 0 ? todoActiveActionColor : ApplicationDelegate.getColor(R.color.mxCommon4));
            ssBuilder.setSpan(span, title.indexOf(todoNameText), title.indexOf(todoNameText) + todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bCompleted) {
                StrikethroughSpan span1 = new StrikethroughSpan();
                ssBuilder.setSpan(span1, title.indexOf(todoNameText), title.indexOf(todoNameText) + todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The whole activity line is italic, including the icon span.
            ssBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(ssBuilder);
            holder.todoTitle.setTextColor(todoIncomingActionColor != 0 ? todoIncomingActionColor : context.getResources().getColor(R.color.mxCommon3));
            // Activity lines are capped at 2 lines, and plain names get up to 5.
            holder.todoTitle.setMaxLines(2);
        } else {
            holder.todoTitle.setTextColor(todoTitleTextColor != 0 ? todoTitleTextColor : context.getResources().getColor(R.color.chat_text_color));
            holder.todoTitle.setMaxLines(5);
        }
        applyPlaceholderColors(feed, holder);

        if (bShowFlowData) {
            updateIndicators(holder, feed);
        } else {
            // Passing null instead of the feed keeps activity lines from binding the feed's
            // indicator data.
            updateIndicators(holder, null);
        }
    }

    private void bindTodoComment(ViewHolder holder, final DecoratedFeed feed, Context context) {
        // The progress indicator stays visible until the feed is a server feed.
        if (holder.pbSendingTo != null) {
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSendingTo.setVisibility(View.GONE);
            } else {
                holder.pbSendingTo.setVisibility(View.VISIBLE);
            }
        }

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
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        BinderTodo todo = feed.getOriginalFeed().getTodo();
        BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
        bindTodoReply(feed, holder, todo.getName(), todo.isCompleted(), context);

        // Branches on getType(), while bindTodoTitle uses getOriginalFeedType().
        int type = feed.getOriginalFeed().getType();
        switch (type) {
            case 605:
                bindTodoCommentFeed(holder, feed, todoComment);
                break;
            case 606:
                bindTodoReference(holder, feed);
                break;
            default:
                break;
        }
    }

    private void bindTodoReply(DecoratedFeed feed, ViewHolder holder, String title, boolean isCompleted, Context context) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                String todoIcon = "[TODOICON]";
                String todoNameText = todoIcon + " " + title.replaceAll("\n", "") + " ";

                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(todoNameText);
                ssBuilder.setSpan(createTypeIconSpan(feed, FeedKind.TODO), todoNameText.indexOf(todoIcon), todoNameText.indexOf(todoIcon) + todoIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isCompleted) {
                    StrikethroughSpan span1 = new StrikethroughSpan();
                    ssBuilder.setSpan(span1, todoNameText.length() - title.length(), todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.replyTitle.setText(ssBuilder);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void bindTodoCommentFeed(ViewHolder holder, final DecoratedFeed feed, BinderComment todoComment) {
        bindQuote(holder, feed, todoComment);
    }

    /**
     * Only the first referenced file is named. A deleted reference gets the deleted marker and its
     * own colour. attachmentContainer, attachmentName and attachmentDeleteTv are used without null
     * checks.
     */
    private void bindTodoReference(ViewHolder holder, final DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderReference binderReference = originalFeed.getTodoReference();
        if (binderReference != null) {
            boolean isDeleted = binderReference.isDeleted();
            int filenameTextColor;
            // The user's own feeds use myNameColor, or defaultColor when deleted. Other feeds use
            // the incoming colours. A value of 0 falls back below.
            if (feed.isMyself()) {
                filenameTextColor = isDeleted ? defaultColor : myNameColor;
            } else {
                filenameTextColor = isDeleted ? incomingTitleTextColor : incomingSubtextColor;
            }
            List<EntityBase> entityBaseList = binderReference.getFiles();
            if (entityBaseList != null && !entityBaseList.isEmpty()) {
                EntityBase refFile = entityBaseList.get(0);
                if (refFile != null) {
                    String filename = BinderPageUtil.getPageName(refFile);
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(filename);
                }
            }

            if (isDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor(filenameTextColor != 0 ? filenameTextColor : ApplicationDelegate.getColor(R.color.mxCommon5));
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(filenameTextColor != 0 ? filenameTextColor : OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    /**
     * The email subject is used as the row text. Attachments are cleared when there are none, so a
     * recycled row drops the previous email's files.
     */
    private void bindEmail(ViewHolder holder, final DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }
        if (holder.text != null) {
            holder.text.setText(feed.getOriginalFeed().getEmailSubject());
        }
        bindOriginalFeed(holder, feed);
        bindAvatar(holder, feed);
        List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();
        if (resList != null && !resList.isEmpty()) {
            showAttachments(feed, holder);
        } else {
            clearAttachments(holder);
        }

        updateIndicators(holder, feed);
        applyAttachmentColors(feed, holder);
    }
}
