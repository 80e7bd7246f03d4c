package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unused"})
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    public interface ChatListViewAdapterNotification {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View view,
                Object object);

        void onProgressbarUpdate(ProgressBar pbSendingTo, TextView tvAddMembers, boolean isServer);
    }

    public static final int MAX_SHOW_AVATAR_COUNT = 3;
    public final int AVATAR_SIZE = 20;
    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    // Matches the app scheme followed by "://" and then any run of non-whitespace characters, so a
    // link ends at the first space or line break.
    public static Pattern BELRAZO_SCHEME_PATTERN =
            Pattern.compile(String.format("%s://\\S*", MXSchemeHandler.scheme));

    private List<Boolean> selectedStates;
    private ChatListViewAdapterNotification listener;
    private Context context;

    // region Colors
    private int defaultTextColor = 0;
    private int otherBubbleColor = 0;

    protected ChatControllerImpl mChatController;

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
    private int incomingTitleTextColor = 0;
    private int incomingSubtextColor = 0;
    private int incomingNameTextColor = 0;
    private int incomingAccentTextColor = 0;
    private int incomingBubbleColor = 0;
    private int pinnedCount = 0;
    private int actorNameTextColor = 0;
    // endregion

    enum FeedKind { QUOTE, FILE, MEET, TODO, TRANSACTION}

    private ColorFilter highlightFilter, otherColorFilter;
    HashMap<String, AsyncTask> asyncTaskMap = new HashMap<>();

    private static final ForegroundColorSpan defaultSpan = new ForegroundColorSpan(
            ApplicationDelegate.getColor(R.color.mxCommon3));

    public static final String ICON_TAG = "[ICONTAG]";
    private BinderChatProvider chatProvider;
    private BinderMember currentMember;

    private Bitmap placeholderBitmap;
    private Bitmap avatarBitmap, cachedBitmap3, cachedBitmap4;
    private BitmapDrawable placeholderDrawable;
    private BitmapDrawable fileIconDrawable, meetIconDrawable, todoIconDrawable, transactionIconDrawable;

    public enum FilterType {
        NONE,
        CHAT,
    }

    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        this.context = context;
        chatProvider = dataProvider;
        selectedStates = new ArrayList<>();
        if (dataProvider != null) {
            // The controller is looked up by binder id. When there is no provider or no
            // controller, every configured color stays 0 and the built-in defaults apply.
            mChatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(dataProvider.getBinderId(), "ChatController");
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                applyChatConfig();
            }
        }
    }

    private void applyChatConfig() {
        // Throughout, a color of 0 means not configured. Code that reads these colors checks for 0
        // before overriding a default.
        if (chatConfig != null) {
            // actor's name text color in chat page
            actorNameTextColor = chatConfig.getChatActorNameTextColor();
            // system message text color in chat page
            pinnedCount = chatConfig.getSystemMessageTextColor();

            // other message text color
            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            otherInfoColor = chatConfig.getIncomingChatMessageTextColor();
            otherActionColor = chatConfig.getIncomingChatMessageTextColor();
            incomingTitleTextColor = chatConfig.getIncomingChatMessageTextColor();
            incomingSubtextColor = chatConfig.getIncomingChatMessageTextColor();
            incomingNameTextColor = chatConfig.getIncomingChatMessageTextColor();
            incomingAccentTextColor = chatConfig.getIncomingChatMessageTextColor();
            // other message background color
            incomingBubbleColor = chatConfig.getIncomingChatMessageBackgroundColor();

            // myself message text color
            myselfTitleColor = chatConfig.getOutgoingChatMessageTextColor();
            myselfInfoColor = chatConfig.getOutgoingChatMessageTextColor();
            myselfActionColor = chatConfig.getOutgoingChatMessageTextColor();
            defaultColor = chatConfig.getOutgoingChatMessageTextColor();
            myNameColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingNameTextColor = chatConfig.getOutgoingChatMessageTextColor();
            authorTextColor = chatConfig.getOutgoingChatMessageTextColor();
            // myself message background color
            meetTitleColor = chatConfig.getOutgoingChatMessageBackgroundColor();

            if (myselfTitleColor != 0) {
                // The multiplier zeroes the RGB channels, and the added color then becomes the RGB
                // value. This tints an icon solidly while leaving its alpha untouched.
                highlightFilter = new LightingColorFilter( 0xFF000000, myselfTitleColor);
            }
            if (otherTextColor != 0) {
                otherColorFilter = new LightingColorFilter( 0xFF000000, otherTextColor);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Bubble colors are worked out again on every data change. An external chat uses its own
        // default, and a configured outgoing background overrides either default.
        super.notifyDataSetChanged();

        if (chatProvider.isExternal()) {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            defaultTextColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }
        if (meetTitleColor != 0) {
            defaultTextColor = meetTitleColor;
        }
        if (incomingBubbleColor != 0) {
            // Without a configured incoming background, otherBubbleColor keeps its previous value,
            // and it starts at 0.
            otherBubbleColor = incomingBubbleColor;
        }
    }

    public void registerNotification(final ChatListViewAdapterNotification noti) {
        listener = noti;
    }

    public void unregisterNotification() {
        listener = null;
    }

    // Rebuilds selectedStates with one flag per item, where true means a date header goes before
    // that item. The walk starts at the newest item and compares each older item with the
    // timestamp of the most recent day boundary found. Entries are inserted at the front, so the
    // flag found for item i lands at index i + 1. For example, with days A, A, B the walk gives
    // [true], then [false, true], and the final insert gives [true, false, true].
    public void updateTimeStamp() {
        // Cleared even when the adapter is empty, so old flags never outlive the data.
        this.selectedStates.clear();

        if (this.getCount() > 0) {
            // If the newest item has no original feed, the base stays at Long.MAX_VALUE, so the
            // first dated item met counts as a new day.
            long baseTimestamp = Long.MAX_VALUE;
            BinderFeed baseFeed = this.getItem(this.getCount() - 1).getOriginalFeed();
            if (baseFeed != null) {
                baseTimestamp = baseFeed.getTimestamp();
            }

            // walk from the newest item backwards, flagging items that start a new day
            for (int i = this.getCount() - 2; i >= 0; i--) {
                DecoratedFeed feed = this.getItem(i);
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null || feed == null) {
                    this.selectedStates.add(0, false);
                } else if (feed.getFeedType() == 16) {
                    this.selectedStates.add(0, false);
                } else if (feed.getFeedType() == 14) {
                    this.selectedStates.add(0, true);
                } else {
                    long curTimestamp = originalFeed.getTimestamp();
                    boolean isSame = DateFormatUtil.isSameDay(baseTimestamp, curTimestamp);
                    if (isSame) {
                        selectedStates.add(0, false);
                    } else {
                        baseTimestamp = curTimestamp;
                        selectedStates.add(0, true);
                    }
                }
            }
            // The oldest item always gets a header. This insert also keeps the list size equal to
            // getCount().
            selectedStates.add(0, true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            // A null item reports -1, outside the 0..63 range.
            return -1;
        }
        // two view types per feed type: own feeds and feeds of others
        int nSelf = 0;
        if (feed.getFeedType() == 16) {
            nSelf = 0;
        } else if (feed.getFeedType() == 30) {
            // For type 30 the side comes from isUcMeetFeed rather than isMyself.
            nSelf = isUcMeetFeed(feed) ? 0 : 1;
        } else {
            nSelf = feed.isMyself() ? 0 : 1;
        }
        return (feed.getFeedType() * 2 + nSelf);
    }

    @Override
    public int getViewTypeCount() {
        // Covers feed types 0 through 31 on both sides. A feed type above 31 would produce a view
        // type beyond this count.
        return 32 * 2;
    }

    @SuppressWarnings("unused")
    @Override
    protected void bindView(View view, Context context, final int position) {
        // Rows are expected to carry their ViewHolder and bubble drawable as tags. The holder is
        // used without a null check.
        final ViewHolder holder = (ViewHolder)view.getTag(R.id.tag_key_2);
        final GradientDrawable bubble = (GradientDrawable)view.getTag(R.id.tag_key_1);

        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return;
        }

        // Rows are recycled, so every child view is retagged with the feed it now shows. This
        // replaces the feed left from an earlier position.
        if (holder.pic != null) {
            holder.pic.setTag(feed);
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setTag(feed);
        }
        if (holder.layoutInfoHolder != null) {
            holder.layoutInfoHolder.setTag(feed);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setTag(feed);
        }
        if (holder.text != null) {
            holder.text.setTag(feed);
        }
        if (holder.contentContainer != null) {
            holder.contentContainer.setTag(feed);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setTag(feed);
        }
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setTag(feed);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setTag(feed);
        }
        if (holder.replyCount != null) {
            holder.replyCount.setTag(feed);
        }
        if (holder.pageIndicator != null) {
            holder.pageIndicator.setTag(feed);
        }
        if (holder.tvAddMembers != null) {
            holder.tvAddMembers.setTag(feed);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setTag(feed);
        }
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setTag(feed);
        }
        if (holder.missedCallContainer != null) {
            holder.missedCallContainer.setTag(feed);
        }

        // These shared parts are bound for every feed type before the type-specific content below.
        bindTimestamp(holder, position, feed.getOriginalFeed());
        bindAvatar(holder, feed);
        bindNameAndTime(holder, feed);
        updateReadStatus(holder, feed);
        applyFavoriteIcon(holder, feed);

        // Set by the image-bearing types, so their picture's top corners follow the bubble shape
        // computed below.
        boolean isNeedRoundImage = false;
        switch(feed.getFeedType()) {
            case 0: {
                bindContentContainer(holder, feed);
                break;
            }
            case 1: {
                bindFlexibleText(holder, feed);
                break;
            }
            case 2: {
                bindPageComment(holder, feed);
                break;
            }
            case 3:
            case 20:
            case 21:
            case 23: {
                bindText(holder, feed, context);
                break;
            }
            case 5: {
                bindTodoComment(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 6: {
                setFeedMediaFile(holder, feed, context);
                break;
            }
            case 7: {
                setFeedFile(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 8:
            case 12: {
                setFeedWebLink(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 9: {
                bindSendingProgress(holder, feed, context);
                break;
            }
            case 10: {
                bindPositionComment(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 11: {
                setFeedMeet(holder, feed, context);
                break;
            }
            case 14: {
                bindEmail(holder, feed);
                break;
            }
            case 15: {
                bindTodoView(holder, feed);
                break;
            }
            case 17: {
                setFeedPin2(holder, feed, context);
                break;
            }
            case 18: {
                bindContentText(holder, feed, context);
                break;
            }
            case 19: {
                prepareOriginalFeed(holder, feed);
                break;
            }
            case 22: {
                bindSignatureStatus(holder, feed);
                break;
            }
            case 24: {
                bindFeed(holder, feed, context);
                break;
            }
            case 25: {
                bindBinderFeed(holder, feed, context);
                break;
            }
            case 26: {
                bindNoteUpdate(holder, feed);
                break;
            }
            case 27: {
                bindFlowView(holder, feed, context);
                break;
            }
            case 28: {
                isNeedRoundImage = true;
                bindVcfContact(holder, feed, context);
                break;
            }
            case 29: {
                bindTransaction(holder, feed, context);
                break;
            }
            case 30: {
                bindMissedCall(holder, feed);
                break;
            }
            case 31: {
                bindTransactionFeed(holder, feed);
                break;
            }
            default: {
                showUnsupportedMessage(holder);
                break;
            }
        }

        // Corner radii go in GradientDrawable order: top-left, top-right, bottom-right,
        // bottom-left, as x,y pairs. In a run of messages, the corners on the sender's side are
        // flattened where the bubble meets its neighbour.
        final float radius = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        float leftTopRadius = 0;
        float rightTopRadius = 0;
        if (bubble != null) {
            float[] radii;
            // Own bubbles flatten corners on the right side, and other members' bubbles on the
            // left. leftTopRadius and rightTopRadius record which top corners stay rounded.
            if (feed.isMyself()) {
                bubble.setColor(defaultTextColor);
                if (isFirstInGroup(position) && !isLastInGroup(position)) {
                    radii = new float[] {radius, radius, radius, radius, 0, 0, radius, radius};
                    leftTopRadius = radius;
                    rightTopRadius = radius;
                } else if (!isFirstInGroup(position) && !isLastInGroup(position)) {
                    radii = new float[] {radius, radius, 0, 0, 0, 0, radius, radius};
                    leftTopRadius = radius;
                } else if (!isFirstInGroup(position) && isLastInGroup(position)) {
                    radii = new float[] {radius, radius, 0, 0, radius, radius, radius, radius};
                    leftTopRadius = radius;
                } else {
                    // This is reached when the item is both first and last in its group, and it
                    // uses the same shape as first-in-group.
                    radii = new float[] {radius, radius, radius, radius, 0, 0, radius, radius};
                    leftTopRadius = radius;
                    rightTopRadius = radius;
                }
            } else {
                // Zero means no incoming background is configured, so the bubble keeps its own
                // color.
                if (otherBubbleColor != 0) {
                    bubble.setColor(otherBubbleColor);
                }
                if (isFirstInGroup(position) && !isLastInGroup(position)) {
                    radii = new float[] {radius, radius, radius, radius, radius, radius, 0, 0};
                    leftTopRadius = radius;
                    rightTopRadius = radius;
                } else if (!isFirstInGroup(position) && !isLastInGroup(position)) {
                    radii = new float[] {0, 0, radius, radius, radius, radius, 0, 0};
                    rightTopRadius = radius;
                } else if (!isFirstInGroup(position) && isLastInGroup(position)) {
                    radii = new float[] {0, 0, radius, radius, radius, radius, radius, radius};
                    rightTopRadius = radius;
                } else {
                    radii = new float[] {radius, radius, radius, radius, radius, radius, 0, 0};
                    leftTopRadius = radius;
                    rightTopRadius = radius;
                }
            }
            bubble.setCornerRadii(radii);
        }

        if (isNeedRoundImage) {
            // Only the top corners are rounded, matching the bubble's top so the picture does not
            // stick out past it.
            if (holder.picContainer != null && holder.picContainer.getBackground() != null) {
                ((GradientDrawable) holder.picContainer.getBackground()).setCornerRadii(
                        new float[] {leftTopRadius, leftTopRadius,
                                rightTopRadius, rightTopRadius,
                                0, 0, 0, 0}
                );
            }
            if (holder.pic != null) {
                ((RoundImageView) holder.pic).setRadius(leftTopRadius, rightTopRadius, 0, 0);
            }
        }
        // Transaction titles get a fresh drawable in the branding color, rounded to the same top
        // corners as the bubble.
        if (feed.getFeedType() == 29 && holder.title != null &&
                holder.title.getBackground() != null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(OrgBranding.getInstance().getBrandingColor());
            gd.setCornerRadii(new float[] {
                    leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, 0, 0, 0, 0
            });
            holder.title.setBackgroundDrawable(gd);
        }
    }

    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {
        // The layout for this feed type is expected to contain these three views, since they are
        // used without null checks.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if (holder.pbSendingTo != null) {
            // The sending indicator stays visible until the feed has been confirmed by the server.
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSendingTo.setVisibility(View.GONE);
            } else {
                holder.pbSendingTo.setVisibility(View.VISIBLE);
            }
        }

        BinderTransaction trans = feed.getOriginalFeed().getTransaction();
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(trans != null ? View.VISIBLE : View.GONE);
            if (trans != null) {
                String actorName = UserNameUtil.getActorFullName(trans.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, actorName));
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            // The background is cleared because the container is reused from other feed types.
            holder.picContainer.setBackgroundDrawable(null);
        }
        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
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
            // For an active transaction with steps, every step assignee is mentioned by name. For
            // example, two steps give "@<name1> @<name2>" inside the action-required text.
            // Otherwise the server-provided display status is shown. If there is no status,
            // replyComment stays hidden.
            case 1222: {
                if (trans != null) {
                    bindTransactionTitle(holder, feed, trans);
                    List<BinderTransaction.Step> steps = originalFeed.getSteps();
                    if (originalFeed.isTransactionActive() && steps != null) {
                        String[] arrName = new String[steps.size()];
                        int index = 0;
                        for (BinderTransaction.Step step : steps) {
                            arrName[index++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        }
                        String text = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, StringUtils.join(arrName, " "));
                        // The tag is a placeholder that the span below draws as a type icon. It is
                        // prefixed, so indexOf always finds it at 0.
                        String tag = "[QUOTE]";
                        String fullText = tag + text;
                        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                        builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                                fullText.indexOf(tag),
                                fullText.indexOf(tag) + tag.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (holder.replyComment != null) {
                            holder.replyComment.setVisibility(View.VISIBLE);
                            holder.replyComment.setText(builder);
                        }
                    } else {
                        JSONObject status;
                        if ((status = originalFeed.getTransactionDisplayStatus()) != null) {
                            // optString returns an empty string when "text" is absent, so the
                            // message is still built.
                            String text =  ApplicationDelegate.getString(R.string.Transaction_Updated, status.optString("text"));
                            String tag = "[QUOTE]";
                            String fullText = tag + text;
                            SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                            builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                                    fullText.indexOf(tag),
                                    fullText.indexOf(tag) + tag.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.replyComment != null) {
                                holder.replyComment.setVisibility(View.VISIBLE);
                                holder.replyComment.setText(builder);
                            }
                        }
                    }
                }
                break;
            }
            case 1225: {
                if (trans != null) {
                    bindTransactionTitle(holder, feed, trans);
                    String text = BinderFeedUtil.getSubmittedFeedMsg(originalFeed);
                    String tag = "[QUOTE]";
                    String fullText = tag + text;
                    SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                    builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                            fullText.indexOf(tag),
                            fullText.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                }
                break;
            }
            case 1227: {
                if (trans != null) {
                    bindTransactionTitle(holder, feed, trans);
                    String text = ApplicationDelegate.getString(R.string.Transaction_expired);
                    String tag = "[QUOTE]";
                    String fullText = tag + text;
                    SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                    builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                            fullText.indexOf(tag),
                            fullText.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.replyComment != null) {
                        holder.replyComment.setVisibility(View.VISIBLE);
                        holder.replyComment.setText(builder);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed feed, BinderTransaction trans) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = trans.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // A single space is appended after the title.
                holder.replyTitle.setText(String.format("%s%s", title, " "));
            } else {
                // The text is cleared explicitly, so a recycled view does not keep a previous
                // transaction's title.
                holder.replyTitle.setText("");
            }
        }
    }
}
