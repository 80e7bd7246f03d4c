package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

/**
 * ListView Adapter for Binder message
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;

    private ChatConfig chatConfig;
    private ChatListViewAdapterNotification listener;

    private Context context;
    private List<Boolean> selectedStates;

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
    private int incomingTitleTextColor = 0;
    private int incomingSubtextColor = 0;
    private int incomingNameTextColor = 0;
    private int incomingAccentTextColor = 0;

    private int incomingBubbleColor = 0;

    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    private void bindFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        // Holders are reused across rows, so every optional view is hidden first. Only the branch
        // chosen below turns its own views back on, and without this reset a row would keep
        // another feed's audio, attachment or quote.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if (holder.pbSendingTo != null) {
            // The sending progress indicator stays visible until the feed is a server feed, so
            // locally pending messages show progress.
            if(feed.getOriginalFeed().isServerFeed())
                holder.pbSendingTo.setVisibility(View.GONE);
            else
                holder.pbSendingTo.setVisibility(View.VISIBLE);
        }

        if (holder.pic != null)
            holder.pic.setVisibility(View.GONE);
        if (holder.objectOwner != null)
            holder.objectOwner.setVisibility(View.GONE);
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
        }

        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }

        BinderFeed originalFeed = feed.getOriginalFeed();

        int feedType = originalFeed.getType();

        switch (feedType) {
            // Flow feeds dispatch on the type of the flow's base object. A missing flow or an
            // unmatched base type returns with the row still in the all-hidden state set above.
            case 102: {
                // dispatch on the type of the flow's base object
                BinderFlow flow = originalFeed.getFlow();
                if (flow == null) {
                    return;
                }
                int baseObjectType = flow.getBaseObjectType();
                if (baseObjectType == 10) {
                    bindCommentFeed(holder, feed, ctx);
                } else if (baseObjectType == 70) {
                    bindFileFeed(holder, feed, ctx);
                } else if (baseObjectType == 60) {
                    bindMeetFeed(holder, feed, ctx);
                } else if (baseObjectType == 50) {
                    bindSignatureFeed(holder, feed, ctx);
                } else if (baseObjectType == 80) {
                    bindTransactionFeed(holder, feed, ctx);
                }
                break;
            }
            case 260: {
                // This type is bound only for position-comment replies. Any other feed of this
                // type keeps the reset state.
                if (originalFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentReply(holder, feed, ctx);
                }
                break;
            }
            case 630: {
                bindCommentFeed(holder, feed, ctx);
                break;
            }
            case 632: {
                bindPageFeed(holder, feed, ctx);
                break;
            }
            case 635: {
                bindMeetFeed(holder, feed, ctx);
                break;
            }
            case 636: {
                bindSignatureFeed(holder, feed, ctx);
                break;
            }
            case 637: {
                bindFlowNameAndQuote(holder, feed, ctx);
                break;
            }
            case 640:
            // These two types bind identically.
            case 720: {
                bindCommentAttachment(holder, feed, ctx);
                break;
            }
            // All four types bind as a file plus its attachment.
            case 641:
            case 642:
            case 721:
            case 722: {
                bindFileAttachment(holder, feed, ctx);
                break;
            }
            case 645: {
                bindMeetAttachment(holder, feed, ctx);
                break;
            }
            // These two types bind identically as a signature plus its attachment.
            case 646:
            case 726: {
                bindSignatureAttachment(holder, feed, ctx);
                break;
            }
            case 647: {
                bindFlowNameAndAttachment(holder, feed, ctx);
                break;
            }
            case 724: {
                bindTodoFeed(holder, feed, ctx);
                break;
            }
            default:
                break;
        }
    }

    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        // Text first, then the flow comment quote. Both only reveal their own views, so the order
        // does not hide anything.
        bindCommentText(holder, feed, ctx);
        bindFlowCommentQuote(holder, feed);
    }

    private void bindCommentAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindCommentText(holder, feed, ctx);
        // The comment text and its flow attachment share one row. Each half returns on its own
        // when its data is missing.
        bindAttachment(holder, feed, ctx);
    }

    private void bindFlowNameAndQuote(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindFlowName(holder, feed, ctx);
        bindFlowCommentQuote(holder, feed);
    }

    private void bindFlowNameAndAttachment(ViewHolder holder, DecoratedFeed feed,
                                           Context ctx) {
        bindFlowName(holder, feed, ctx);
        bindAttachment(holder, feed, ctx);
    }

    private void bindFlowName(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }
        String title = flow.getName();
        if (!TextUtils.isEmpty(title)) {
            bindTodoReply(feed, holder, title, flow.isCompleted(), ctx);
        }
    }
    private void bindCommentText(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase object = flow.getBaseObject();
        if (object instanceof BinderComment) {
            BinderComment comment = (BinderComment) object;
            // Comments carrying media show a bracketed audio label in place of their text.
            String title = (comment.hasMedia()) ? "[" + ApplicationDelegate.getString(R.string.audio) + "]" : comment.getText();
            setReplyTitle(holder, title, false);
        }
    }
    private void bindReplyQuote(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderComment quote = originalFeed.getBinderComment();

        bindQuote(holder, feed, quote);
    }

    private void bindFlowCommentQuote(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderComment quote = originalFeed.getFlowComment();

        bindQuote(holder, feed, quote);

    }

    private void bindQuote(ViewHolder holder, DecoratedFeed feed, BinderComment quote) {
        if (quote != null) {
            // A media quote is shown through the audio container and the voice holder instead of
            // text, so replyComment stays hidden from the reset.
            if (quote.hasMedia()) {
                if (holder.audioContainer != null) {
                    holder.audioContainer.setVisibility(View.VISIBLE);
                }
                if (holder.voiceCommentHolder != null) {
                    holder.voiceCommentHolder.setNeedFixed(true);
                    holder.voiceCommentHolder.updateAudioState(feed);
                }
            }else {
                String quote_comment = BinderCommentUtil.getComment(quote);
                String icon_tag = "[QUOTE]";
                quote_comment = icon_tag + quote_comment;
                SpannableStringBuilder builder = new SpannableStringBuilder(quote_comment);
                // The tag is prepended, so indexOf finds it at 0 and the span covers exactly the
                // tag's characters. With "[QUOTE]" (7 chars) the span is [0, 7) and the comment
                // text after it is left unstyled.
                builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                        quote_comment.indexOf(icon_tag), quote_comment.indexOf(icon_tag) + icon_tag.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    // Edited quotes are wrapped with the edit tag. Unedited quotes use the spanned
                    // text as is.
                    if (quote.isModified()) {
                        holder.replyComment.setText(EditTagUtil.getEditTagString(builder));
                    } else {
                        holder.replyComment.setText(builder);
                    }
                }

            }
        }
    }

    private void bindAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();

        FlowReference flowRef = originalFeed.getFlowReference();
        if (flowRef != null) {
            boolean isDeletedFlow = flowRef.isDeleted();

            // A colour of 0 means "not configured", and the text colour then falls back below:
            // mxCommon5 for a deleted flow, otherwise the org branding colour.
            int attachmentNameAccentColor = 0;
            int attachmentIndicatorColor = 0;

            // Colours depend on both the sender (myself vs. other) and whether the referenced flow
            // is deleted.
            if (feed.isMyself()) {
                attachmentNameAccentColor = (isDeletedFlow) ? defaultColor : myNameColor;
                attachmentIndicatorColor = myselfActionColor;
            } else {
                attachmentNameAccentColor = (isDeletedFlow) ? incomingTitleTextColor : incomingSubtextColor;
                attachmentIndicatorColor = otherActionColor;
            }

            List<EntityBase> attachments = flowRef.getFiles();
            // Only the first attachment of the reference is shown. An empty or null list leaves
            // the container hidden, but the name colour and deleted label are still applied below.
            if (attachments != null && !attachments.isEmpty()) {
                EntityBase attachment = attachments.get(0);
                if (attachment != null) {
                    String pageName = BinderPageUtil.getPageName(attachment);
                    // When the page has no name, a BinderFile falls back to the default name of
                    // its first page.
                    if (TextUtils.isEmpty(pageName) && attachment instanceof BinderFile) {
                        // fall back to a default name when the page has none
                        pageName = BinderPageUtil.getDefaultFileName(((BinderFile) attachment).getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(pageName);
                }
            }

            if (isDeletedFlow) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                holder.attachmentName.setTextColor((attachmentNameAccentColor != 0) ? attachmentNameAccentColor : ApplicationDelegate.getColor(R.color.mxCommon5));
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor((attachmentNameAccentColor != 0) ? attachmentNameAccentColor : OrgBranding.getInstance().getBrandingColor());
            }

            // The indicator is styled only when the layout has one and a non-zero colour was
            // configured. A deleted flow sets the plain default colour and deactivates it, and a
            // live flow sets the activated colour and activates it.
            if (holder.attachmentIndicator != null && attachmentIndicatorColor != 0) {
                if (isDeletedFlow) {
                    holder.attachmentIndicator.setDefaultColor(attachmentIndicatorColor);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(attachmentIndicatorColor);
                    holder.attachmentIndicator.setActivated(true);
                }
            }
        } else {
            // A feed routed here without a flow reference leaves the attachment views untouched,
            // apart from the reset done in bindFeed.
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", originalFeed);
        }
    }

    private void bindFileFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        // File feeds quote the feed's own comment, while page feeds below quote the flow comment.
        bindFileBase(holder, feed, ctx);
        bindReplyQuote(holder, feed);
    }

    private void bindPageFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindFileBase(holder, feed, ctx);
        bindFlowCommentQuote(holder, feed);
    }

    private void bindPositionCommentReply(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindPositionComment(holder, feed, ctx);
        bindFlowCommentQuote(holder, feed);
    }

    private void bindFileAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindFileBase(holder, feed, ctx);
        bindAttachment(holder, feed, ctx);
    }

    private void bindFileBase(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase object = flow.getBaseObject();

        // The base object may be the file itself or one of its pages. Either way, both the file
        // and a page are resolved so the owner and preview can use them.
        BinderFile file = null;
        BinderPage page = null;
        String title = "";
        if (object instanceof BinderFile) {
            file = (BinderFile) object;
            page = file.getFirstPage();
            title = file.getName();
        } else if (object instanceof BinderPage) {
            page = (BinderPage) object;
            file = page.getFile();
            title = file.getName();
        }

        // The owner comes from the page creator first and falls back to the creator of the file's
        // original resource. If both are missing, the owner stays null and is passed to
        // getActorFullName as null.
        UserObject fileOwner = null;
        if (page != null) {
            fileOwner = page.getCreator();
        }
        if (fileOwner == null && file != null) {
            BinderResource res = file.getOriginalResource();
            if (res != null) {
                fileOwner = res.getCreator();
            }
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        // The title stays "" when the base object is neither a file nor a page.
        setReplyTitle(holder, title, true);

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String name = UserNameUtil.getActorFullName(fileOwner);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
        }

        bindFilePreview(holder, file, page, true);
    }

    private void bindMeetFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindMeetName(holder, feed, ctx);
        bindReplyQuote(holder, feed);
    }

    private void bindMeetAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindMeetName(holder, feed, ctx);
        bindAttachment(holder, feed, ctx);
    }

    private void bindMeetName(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder meet = null;
        EntityBase object = flow.getBaseObject();
        if (object instanceof UserBinder) {
            meet = (UserBinder) object;
        }

        if (meet == null) {
            return;
        }

        String title = meet.getName();

        if (!TextUtils.isEmpty(title)) {
            // Newlines are stripped so a multi-line meet name renders on one title line next to
            // the icon.
            title = title.replaceAll("\n", "");
            String icon_tag = "[ICONTAG]";
            title = icon_tag + " " + title + " ";
            SpannableString spanString = new SpannableString(title);
            // The span covers only the tag prefix. With "[ICONTAG]" (9 chars) and name "Sync", the
            // text is "[ICONTAG] Sync " and the icon span is [0, 9).
            spanString.setSpan(createTypeIconSpan(feed, FeedKind.MEET),
                    title.indexOf(icon_tag), title.indexOf(icon_tag) + icon_tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A null replyTitle view is tolerated. This row then shows no meet title.
            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(spanString)) {
                    holder.replyTitle.setText(spanString);
                } else {
                    holder.replyTitle.setText("");
                }
            }
        }
    }

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindTransactionTitle(holder, feed, ctx);
        bindReplyQuote(holder, feed);
    }

    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTransaction transaction = null;
        EntityBase object = flow.getBaseObject();
        if (object instanceof BinderTransaction) {
            transaction = (BinderTransaction) object;
        }

        if (transaction == null) {
            return;
        }

        String title = transaction.getTitle();
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                // A single trailing space is appended to a non-empty title. An empty or null title
                // clears the text.
                holder.replyTitle.setText(String.format("%s%s", title, " "));
            } else {
                holder.replyTitle.setText("");
            }
        }

        if (holder.picContainer != null) {
            // The background is cleared so the transaction logo shows on its own.
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }

        if (holder.objectOwner != null) {
            // Here the transaction is non-null because of the early return above, so the owner
            // line is always shown with the creator name.
            holder.objectOwner.setVisibility((transaction != null) ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String name = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, name));
            }
        }
    }

    private void bindSignatureFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindSignatureBase(holder, feed, ctx);
        bindReplyQuote(holder, feed);
    }

    private void bindSignatureAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindSignatureBase(holder, feed, ctx);
        bindAttachment(holder, feed, ctx);
    }

    private void bindSignatureBase(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        SignatureFile signatureFile = null;
        EntityBase object = flow.getBaseObject();
        if (object instanceof SignatureFile) {
            signatureFile = (SignatureFile) object;
        }
        if (signatureFile == null) {
            return;
        }

        String title = signatureFile.getName();

        // An empty signature name leaves the reply title as it was.
        if (!TextUtils.isEmpty(title)) {
            setReplyTitle(holder, title, true);
        }

        BinderFile file = null;
        BinderPage page = null;
        file = (BinderFile) object;
        page = file.getFirstPage();

        // The owner line uses the signature file's own creator, unlike bindFileBase, which prefers
        // the page creator.
        UserObject fileOwner = signatureFile.getCreator();

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String name = UserNameUtil.getActorFullName(fileOwner);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, name));
        }

        bindFilePreview(holder, file, page, false);
    }

    private void bindTodoFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindTodoName(holder, feed, ctx);
        bindAttachment(holder, feed, ctx);
    }

    private void bindTodoName(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTodo todo = null;
        EntityBase object = flow.getBaseObject();
        if (object instanceof BinderTodo) {
            todo = (BinderTodo) object;
        }
        if (todo == null) {
            return;
        }
        String title = todo.getName();

        if (!TextUtils.isEmpty(title)) {
            bindTodoReply(feed, holder, title, todo.isCompleted(), ctx);
        }
    }


    private void bindPositionComment(ViewHolder holder, DecoratedFeed decoratedFeed, Context ctx) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed originalFeed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        if (flow == null) {
            return;
        }
        BinderPositionComment positionComment = null;
        EntityBase object = flow.getBaseObject();
        if (object instanceof BinderPositionComment) {
            positionComment = (BinderPositionComment) object;
            BinderPage page = ((BinderPositionComment) object).getPage();
            String title = BinderCommentUtil.getComment(positionComment);

            // An empty comment text leaves the reply title as it was.
            if (!TextUtils.isEmpty(title)) {
                setReplyTitle(holder, title, true);
            }

            // The preview is drawn only for a page that exists and is not deleted. The comment
            // title is still set either way.
            if (page != null && !page.isDeleted()) {
                bindPositionCommentPreview(holder, page, (BinderPositionComment) object, decoratedFeed);
            } else {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }
}
