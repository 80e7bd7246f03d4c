/*
 * Turns chat feed items into list rows. newView inflates a layout picked by the feed's display
 * type and by whether the current user sent it. It collects that layout's child views into a
 * ViewHolder and stores the holder and the mutated bubble background as view tags. bindView then
 * tags each tappable child with its DecoratedFeed and fills the parts every row shares: date
 * header, avatar, name and time, read status and favourite. After that it hands off to a per-type
 * binder and rounds the bubble corners by the row's place in a run of messages from one sender.
 * Colours read from the chat config in the constructor override layout colours wherever they are
 * non-zero. Taps and long taps arrive in onClick and onLongClick, which map the view id and tagged
 * feed to a notification for the one registered listener; updateTimeStamp must run after the items
 * change because date headers and grouping read its per-position flags.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;
import org.parceler.Parcels;

/**
 * ListView Adapter for Binder message
 *
 * Binds DecoratedFeed rows for a chat list. Each row type has its own bind method, and views in
 * the ViewHolder are optional and null-checked unless noted.
 *
 * List adapter for chat feeds that binds each DecoratedFeed into a ViewHolder and acts as click
 * and long-click listener for its row views.
 *
 * Binds chat feed items into recycled row holders. Each bind method resets the visibility, width
 * and line limits it touches, so a reused row keeps nothing from the item it showed before.
 *
 * This adapter binds chat feed rows, choosing colours and indicators by whether the feed is the
 * user's own. It also acts as the click and long-click listener for the views it binds.
 *
 * This adapter builds chat rows for DecoratedFeed items. It registers itself as the click and
 * long-click listener on most tappable children, so one onClick and one onLongClick handle every
 * row type.
 *
 * Adapter for the chat feed list. It is itself the click and long-click listener for the row's
 * child views, and each of those views is expected to carry its DecoratedFeed as the view tag,
 * which is how a tap is mapped back to its feed.
 */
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

    // Matches the app's scheme name, then "://", then any run of non-whitespace characters. A
    // matched link therefore stops at the first space, tab or line break. The pattern is public,
    // static and built once, so every adapter instance and any outside caller share the same
    // compiled Pattern object.
    public static Pattern BELRAZO_SCHEME_PATTERN =
            Pattern.compile(String.format("%s://\\S*", MXSchemeHandler.scheme));

    // One flag per list position, rebuilt by updateTimeStamp. A true flag shows a date header
    // above that row. bindTimestamp reads it with a bounds check. isFirstInGroup and isLastInGroup
    // index it directly, so its size must match getCount() whenever rows are bound. Otherwise
    // get() throws IndexOutOfBoundsException.
    private List<Boolean> dateHeaderFlags;
    // Receiver of every click notification. It is null after unregisterNotification, and every
    // dispatch site in this class checks it for null first. Setting a new listener through
    // registerNotification replaces the old one; only one is held at a time.
    private ChatListViewAdapterNotification listener;
    // The context given to the constructor. It is used for resources, pixel sizes, string lookups
    // and date formatting in the repeat line. It is kept apart from the base adapter's
    // getContext(), which other methods use for inflation-independent work such as DateUtils
    // formatting.
    private Context context;

    // region Colors
    private int myBubbleColor = 0;
    // Bubble fill for other people's feeds. It stays 0 until notifyDataSetChanged copies in a
    // configured incoming background. While it is 0, bindView leaves the fill that the inflated
    // layout drawable already had, so unconfigured chats keep their theme colours.
    private int otherBubbleColor = 0;

    // Looked up in the constructor from the global listener registry by binder id. It stays null
    // when no provider was given or nothing is registered. bindTransaction then builds step views
    // with a null button listener.
    protected ChatControllerImpl mChatController;

    // Config of the chat controller, or null when no controller was found. When present, its
    // read-receipt setting overrides the feature flag, and it can hide the share icon on email
    // attachment rows.
    private ChatConfig chatConfig;

    /**
     * Text colors default to 0, which every setter here treats as "keep the layout color".
     *
     * Both colors stay 0 until set elsewhere.
     */
    private int myselfTitleColor = 0;
    // applyChatConfig gives all seven outgoing text fields the same value: the config's outgoing
    // text colour. The bind methods read them under different roles (title, info, action, deleted
    // name, accent, name, link), so a side always ends up in one colour wherever a config exists.
    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;
    private int myDeletedNameColor = 0;
    private int myAccentColor = 0;
    private int outgoingNameTextColor = 0;
    private int myLinkColor = 0;
    // The configured outgoing background. When it is non-zero, notifyDataSetChanged writes it over
    // the default in myBubbleColor. Both the external and the normal default are then replaced.
    private int outgoingBubbleColor = 0;
    // The incoming text colour. It is also the source of otherColorFilter. The six other incoming
    // text roles declared below receive the same config value in applyChatConfig.
    private int otherTextColor = 0;
    private int otherInfoColor = 0;
    private int otherActionColor = 0;
    private int incomingDeletedNameColor = 0;
    private int incomingAccentColor = 0;
    private int incomingNameTextColor = 0;
    private int incomingLinkColor = 0;
    // The configured incoming background. When it is non-zero, notifyDataSetChanged copies it into
    // otherBubbleColor, which bindView applies to others' bubbles.
    private int incomingBubbleColor = 0;
    // Used for date stamps, the time part of name-and-time labels, info-row text and the tint of
    // icons in system rows. It is also passed to transaction step views. When it is 0, each of
    // those keeps its layout colour.
    private int systemMessageTextColor = 0;
    // Name colour for the sender label shown on others' first row of a group. It is also passed to
    // transaction step views. When it is 0, the label keeps its own colour.
    private int actorNameTextColor = 0;
    // endregion

    // the feed type icon
    /**
     * Kind passed to createTypeIconSpan to choose the inline icon.
     *
     * Passed to createTypeIconSpan to choose the icon drawn over the "[ICONTAG]" placeholder.
     *
     * This kind is passed to createTypeIconSpan to choose the icon that replaces the tag.
     */
    enum FeedKind { QUOTE, FILE, MEET, TODO, TRANSACTION}

    // Built from myselfTitleColor in applyChatConfig, or null when that colour is 0. It tints
    // own-feed indicator icons, meet recording icons and the read-status icon. Callers treat null
    // as "no override" and use the branding filter instead.
    private ColorFilter myColorFilter;
    // The incoming counterpart of myColorFilter, built from otherTextColor. It is null when no
    // incoming text colour is configured.
    private ColorFilter otherColorFilter;
    // Pending vCard load tasks, keyed by the downloaded file path.
    HashMap<String, AsyncTask> asyncTaskMap = new HashMap<>();

    /**
     * Built once when the class loads and shared by all instances.
     *
     * A single static span instance, applied to the topic part of recording and rescheduled meet
     * lines when no info color is set.
     */
    private static final ForegroundColorSpan defaultSpan = new ForegroundColorSpan(
            ApplicationDelegate.getColor(R.color.mxCommon3));

    public static final String ICON_TAG = "[ICONTAG]";
    // Source of the binder id, the binder description, feed content text, the owner check and the
    // external flag. bindText, bindContentText, getFeedDescription and the beginning row call it
    // without checking for null, so rows of those types need a provider.
    private BinderChatProvider chatProvider;
    // Set by updateReadStatus to the other member with the earliest accessed time.
    // onUserEnterBinder compares incoming read events against this member. It stays null until an
    // own feed has been bound with read receipts enabled.
    private BinderMember peerMember;

    private Bitmap placeholderBitmap;
    private Bitmap avatarBitmap;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;
    // Per-kind icon caches filled by createTypeIconSpan, and only for untinted icons (colour 0). A
    // cached drawable therefore never carries a colour filter. Tinted icons are always decoded
    // fresh. cleanup drops all five caches.
    private BitmapDrawable quoteIconDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable meetIconDrawable;
    private BitmapDrawable todoIconDrawable;
    private BitmapDrawable transactionIconDrawable;

    private Bitmap defaultBitmap;

    private Bitmap fallbackBitmap;

    private List<Boolean> itemFlags;

    private ChatListViewAdapterNotification notificationListener;

    private BitmapDrawable primaryBitmapDrawable;

    private BitmapDrawable secondaryBitmapDrawable;

    // Argument of filter(). CHAT keeps only feeds whose isChatFeed() is true. NONE keeps every
    // feed.
    public enum FilterType {
        NONE,
        CHAT,
    }

    // Looks up the chat controller registered under the provider's binder id with the key
    // "ChatController". If one is found, the adapter copies its config colours. With a null
    // provider, or no registered controller, every colour stays 0 and every row shows its layout
    // defaults.
    public ChatListViewAdapter(Context context, BinderChatProvider dataProvider) {
        super(context);
        this.context = context;
        chatProvider = dataProvider;
        dateHeaderFlags = new ArrayList<>();
        if (dataProvider != null) {
            // The cast requires the object registered under this key to be a ChatControllerImpl;
            // any other type throws ClassCastException here. A missing entry yields null, which
            // the next line handles.
            mChatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(dataProvider.getBinderId(), "ChatController");
            if (mChatController != null) {
                chatConfig = mChatController.getChatConfig();
                applyChatConfig();
            }
        }
    }

    // Copies the config's single incoming colour and single outgoing colour into every per-role
    // field, then builds the two icon filters. It runs only from the constructor, so later config
    // changes do not reach an existing adapter.
    private void applyChatConfig() {
        if (chatConfig != null) {
            // actor's name text color in chat page
            actorNameTextColor = chatConfig.getChatActorNameTextColor();
            // system message text color in chat page
            systemMessageTextColor = chatConfig.getSystemMessageTextColor();

            // other message text color
            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            otherInfoColor = chatConfig.getIncomingChatMessageTextColor();
            otherActionColor = chatConfig.getIncomingChatMessageTextColor();
            incomingDeletedNameColor = chatConfig.getIncomingChatMessageTextColor();
            incomingAccentColor = chatConfig.getIncomingChatMessageTextColor();
            incomingNameTextColor = chatConfig.getIncomingChatMessageTextColor();
            incomingLinkColor = chatConfig.getIncomingChatMessageTextColor();
            // other message background color
            incomingBubbleColor = chatConfig.getIncomingChatMessageBackgroundColor();

            // myself message text color
            myselfTitleColor = chatConfig.getOutgoingChatMessageTextColor();
            myselfInfoColor = chatConfig.getOutgoingChatMessageTextColor();
            myselfActionColor = chatConfig.getOutgoingChatMessageTextColor();
            myDeletedNameColor = chatConfig.getOutgoingChatMessageTextColor();
            myAccentColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingNameTextColor = chatConfig.getOutgoingChatMessageTextColor();
            myLinkColor = chatConfig.getOutgoingChatMessageTextColor();
            // myself message background color
            outgoingBubbleColor = chatConfig.getOutgoingChatMessageBackgroundColor();

            if (myselfTitleColor != 0) {
                // Each filter is created only for a non-zero colour. A null filter therefore means
                // "no config", and the bind methods then fall back to the branding filter.
                myColorFilter = new LightingColorFilter(Color.BLACK, myselfTitleColor);
            }
            if (otherTextColor != 0) {
                otherColorFilter = new LightingColorFilter(Color.BLACK, otherTextColor);
            }
        }
    }

    // Refreshes the list, then recomputes the bubble colours. Own bubbles start from the external
    // or the normal resource default and are replaced by a configured outgoing background. Others'
    // bubbles change only when an incoming background is configured. setVcfInfo, addAttachmentView
    // and onUserEnterBinder also call this method.
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // External binders use a separate default colour for the user's own bubbles. The provider
        // may be null here, in which case the normal default is used.
        if (chatProvider != null && chatProvider.isExternal()) {
            myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            myBubbleColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }
        // A configured colour always wins over both resource defaults, so an external binder with
        // an outgoing background looks the same as a normal one.
        if (outgoingBubbleColor != 0) {
            myBubbleColor = outgoingBubbleColor;
        }
        if (incomingBubbleColor != 0) {
            otherBubbleColor = incomingBubbleColor;
        }
    }

    // Replaces any earlier listener; one is held at a time.
    public void registerNotification(final ChatListViewAdapterNotification noti) {
        listener = noti;
    }

    public void unregisterNotification() {
        listener = null;
    }

    // Rebuilds dateHeaderFlags with one flag per item, where true means a date header goes before
    // that item. The walk starts at the newest item and compares each older item with the
    // timestamp of the most recent day boundary found. Entries are inserted at the front, so the
    // flag found for item i lands at index i + 1. For example, with days A, A, B the walk gives
    // [true], then [false, true], and the final insert gives [true, false, true].
    public void updateTimeStamp() {
        this.dateHeaderFlags.clear();

        if (this.getCount() > 0) {
            long baseTimestamp = Long.MAX_VALUE;
            // The newest item seeds the base day. It gets no flag inside the loop, because its
            // flag is the one that ends up one slot later, after the final insert at the front.
            BinderFeed baseFeed = this.getItem(this.getCount() - 1).getOriginalFeed();
            if (baseFeed != null) {
                baseTimestamp = baseFeed.getTimestamp();
            }

            // walk from the newest item backwards, flagging items that start a new day
            for (int i = this.getCount() - 2; i >= 0; i--) {
                DecoratedFeed feed = this.getItem(i);
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null || feed == null) {
                    this.dateHeaderFlags.add(0, false);
                } else if (feed.getFeedType() == DecoratedFeed.TYPE_UNREAD_LINE) {
                    this.dateHeaderFlags.add(0, false);
                } else if (feed.getFeedType() == DecoratedFeed.TYPE_BEGINNING) {
                    this.dateHeaderFlags.add(0, true);
                } else {
                    long curTimestamp = originalFeed.getTimestamp();
                    boolean isSame = DateFormatUtil.isSameDay(baseTimestamp, curTimestamp);
                    if (isSame) {
                        dateHeaderFlags.add(0, false);
                    } else {
                        // A day change moves the base to this item's timestamp. Older items are
                        // then compared against this newer day boundary, not against the newest
                        // item.
                        baseTimestamp = curTimestamp;
                        dateHeaderFlags.add(0, true);
                    }
                }
            }
            // This leading true makes position 0 always show a header when its layout has a
            // timestamp view. It also shifts every computed flag one slot to the right.
            dateHeaderFlags.add(0, true);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its feed when items are inserted or
        // filtered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each display type gets two view types: own feeds (0) and others' feeds (1). Recycled
        // rows therefore always come from the matching to or from layout. For example, a type 9
        // own feed gives 18 and another person's gives 19. A null item returns -1, the platform's
        // ignore value, so that row is never recycled.
        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return -1;
        }
        // two view types per feed type: own feeds and feeds of others
        int nSelf = 0;
        // The unread line has a single layout, so it always takes the even slot no matter who sent
        // it.
        if (feed.getFeedType() == DecoratedFeed.TYPE_UNREAD_LINE) {
            nSelf = 0;
        } else if (feed.getFeedType() == 30) {
            nSelf = isUcMeetFeed(feed) ? 0 : 1;
        } else {
            nSelf = feed.isMyself() ? 0 : 1;
        }
        return (feed.getFeedType() * 2 + nSelf);
    }

    @Override
    public int getViewTypeCount() {
        // Room for display types 0 through 31 in both variants. A display type of 32 or more would
        // produce a view type of 64 or more, outside the declared count.
        return 32 * 2;
    }

    @SuppressWarnings("unused")
    @Override
    protected void bindView(View view, Context context, final int position) {
        // newView stored the mutated bubble under tag_key_1 and the holder under tag_key_2. Rows
        // whose type never set a bubble get null here, and the corner rounding below is then
        // skipped.
        final ViewHolder holder = (ViewHolder)view.getTag(R.id.tag_key_2);
        final GradientDrawable bubble = (GradientDrawable)view.getTag(R.id.tag_key_1);

        DecoratedFeed feed = getItem(position);
        if (feed == null) {
            return;
        }

        // Each existing child is tagged with the current feed. onClick and onLongClick can then
        // find the item from the tapped view. Rebinding a recycled row overwrites the tag of the
        // feed it showed before.
        if (holder.pic != null) {
            holder.pic.setTag(feed);
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setTag(feed);
        }
        if (holder.playButton != null) {
            holder.playButton.setTag(feed);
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
        // Only the beginning layout has tvAddMembers. When it exists, the description and the two
        // other beginning buttons are assumed to exist in the same layout and are tagged too.
        if (holder.tvAddMembers != null) {
            holder.tvAddMembers.setTag(feed);
            holder.tvDescription.setTag(feed);
            holder.itemView.findViewById(R.id.tv_add_service).setTag(feed);
            holder.itemView.findViewById(R.id.tv_email_to_binder).setTag(feed);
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

        // Shared parts are bound for every type before the type-specific binder runs, so a binder
        // can override them. For example, bindTodoTitle and updateIndicators hide reply avatars
        // that another part may have shown.
        bindTimestamp(holder, position, feed.getOriginalFeed());
        bindAvatar(holder, feed);
        bindNameAndTime(holder, feed);
        updateReadStatus(holder, feed);
        applyFavoriteIcon(holder, feed);

        // Set by binders whose rows show a picture at the top edge of the bubble. Only those rows
        // copy the bubble's top radii onto the picture and its container.
        boolean isNeedRoundImage = false;
        // This switch reads the adapter-level display type from DecoratedFeed. Several inner
        // binders then switch again on originalFeed.getType(), the server feed type, which uses a
        // different set of numbers.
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
                bindSendingProgress(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 6: {
                setFeedMediaFile(holder, feed, context);
                break;
            }
            case 7: {
                setFeedWebLink(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 8: {
                setFeedFile(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            // Type 12 uses the same binder as type 6, but only type 12 rounds the picture's top
            // corners.
            case 12: {
                setFeedMediaFile(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 9: {
                setFeedMeet(holder, feed, context);
                break;
            }
            case 10: {
                bindEmail(holder, feed, context);
                isNeedRoundImage = true;
                break;
            }
            case 11: {
                bindTodoView(holder, feed, context);
                break;
            }
            case DecoratedFeed.TYPE_BEGINNING: {
                bindBinderFeed(holder, feed);
                break;
            }
            case 15: {
                bindPositionComment(holder, feed);
                break;
            }
            case 17: {
                setFeedPin(holder, feed, context);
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
                bindTodoComment(holder, feed, context);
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
            // Display types without a case here, such as 13, fall to this branch. The message only
            // appears if the row's holder has a rich text view. Other layouts are left as they
            // were inflated.
            default: {
                showUnsupportedMessage(holder);
                break;
            }
        }

        // The radius comes from a dimension resource, so it is in pixels for the current density.
        final float radius = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        // Only the two top radii are kept for the picture, since pictures sit against the bubble's
        // top edge. A value of 0 means that top corner is square.
        float leftTopRadius = 0;
        float rightTopRadius = 0;
        if (bubble != null) {
            // GradientDrawable reads eight values as x,y pairs for the top-left, top-right,
            // bottom-right and bottom-left corners. Own bubbles sit on the right: a first row
            // squares its bottom-right, a middle row both right corners, a last row its top-right,
            // and a single row its bottom-right. Others' bubbles mirror this on the left.
            float[] radii;
            if (feed.isMyself()) {
                bubble.setColor(myBubbleColor);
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
                    radii = new float[] {radius, radius, radius, radius, 0, 0, radius, radius};
                    leftTopRadius = radius;
                    rightTopRadius = radius;
                }
            } else {
                // Others' bubbles keep the layout's fill unless an incoming colour is configured.
                // Own bubbles always get myBubbleColor, which has a resource default.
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
            // mutate() gives this row its own copy of the container background before its radii
            // change, so other rows sharing the same drawable state keep theirs. The cast requires
            // the container background to be a GradientDrawable.
            if (holder.picContainer != null && holder.picContainer.getBackground() != null) {
                ((GradientDrawable) holder.picContainer.getBackground().mutate()).setCornerRadii(
                        new float[] {leftTopRadius, leftTopRadius,
                                rightTopRadius, rightTopRadius,
                                0, 0, 0, 0}
                );
            }
            // The cast requires pic to be a RoundImageView in every layout whose display type sets
            // isNeedRoundImage (types 5, 7, 8, 10, 12 and 28). The bottom corners are always
            // square.
            if (holder.pic != null) {
                ((RoundImageView) holder.pic).setRadius(leftTopRadius, rightTopRadius, 0, 0);
            }
        }
        // Type 29 titles get a new branding-coloured background on each bind. Its top corners
        // match the bubble and its bottom corners are square. It is only applied when the title
        // already has a background in the layout.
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

    // Reply-style rows for display type 31. It shows the transaction logo and the creator line.
    // For server types 1222, 1225 and 1227 it also sets the title and a quote line that starts
    // with the quote icon. Other server types get only the logo and the creator.
    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed) {
        // These three views are dereferenced without checks. The flow reply layout that newView
        // inflates for type 31 provides all of them.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        // The sending spinner stays visible until the feed has been confirmed by the server.
        if (holder.pbSendingTo != null) {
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
            case 1222: {
                if (trans != null) {
                    bindTransactionTitle(holder, feed, trans);
                    List<BinderTransaction.Step> steps = originalFeed.getSteps();
                    // While the transaction is active and has steps, the quote names each step's
                    // assignee as "@name", joined with spaces. Two steps assigned to A and B give
                    // "@A @B" inside the action-required sentence.
                    if (originalFeed.isTransactionActive() && steps != null) {
                        String[] arrName = new String[steps.size()];
                        int index = 0;
                        for (BinderTransaction.Step step : steps) {
                            arrName[index++] = String.format("@%s", UserNameUtil.getActorFullName(step.getAssignee()));
                        }
                        String text = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, StringUtils.join(arrName, " "));
                        // "[QUOTE]" is prepended and covered by the quote icon. indexOf finds it
                        // at 0, so the span covers characters 0 to 7, exactly the seven tag
                        // characters.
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
                        // When the transaction is not active, the server's display status text is
                        // used. Without a status object, no quote line is shown.
                        JSONObject status;
                        if ((status = originalFeed.getTransactionDisplayStatus()) != null) {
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

    // Sets the title with one trailing space, or an empty string when the title is empty. The
    // caller has already checked trans for null.
    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed feed, BinderTransaction trans) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = trans.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(String.format("%s%s", title, " "));
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    // Binds display type 24 rows. It first hides the optional parts and resets the picture, then
    // switches on the server feed type. Most cases call a pair of helpers: one for the base
    // object's title or preview, and one for the quote line or the attachment. Server types
    // without a case leave the row with only those parts hidden.
    private void bindFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        // The flow reply layout used for type 24 provides these three views, so no null checks are
        // needed.
        holder.audioContainer.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.replyComment.setVisibility(View.GONE);

        if (holder.pbSendingTo != null) {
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
            // For this server type, the type of the flow's base object picks the helper. Base
            // types other than the five listed bind nothing more. A flow-less feed returns early,
            // before the break.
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
                // Only position-comment replies are bound. Other feeds of this server type keep
                // only the hidden parts set above.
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
            case 720: {
                bindCommentAttachment(holder, feed, ctx);
                break;
            }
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

    // The next small binders each pair one title or preview helper with one quote or attachment
    // helper. They write to different views, so the order within each pair does not change the
    // result.
    private void bindCommentFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindCommentText(holder, feed, ctx);
        bindFlowCommentQuote(holder, feed);
    }

    private void bindCommentAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindCommentText(holder, feed, ctx);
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

    // Uses the base comment's text. If the comment has media, it uses the localized word for audio
    // in square brackets instead. Base objects that are not comments leave the title unchanged.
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
            String title = (comment.hasMedia()) ? "[" + ApplicationDelegate.getString(R.string.audio) + "]" : comment.getText();
            setReplyTitle(holder, title, false);
        }
    }

    // bindReplyQuote and bindFlowCommentQuote differ only in which comment of the feed they quote:
    // the binder comment or the flow comment. Both end in bindQuote.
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

    // A media comment shows the audio block and refreshes its player state instead of text. A text
    // comment becomes "[QUOTE]" plus its text, with the tag covered by the quote icon and an edit
    // tag added when the comment was modified. A null quote changes nothing, so callers hide
    // replyComment and audioContainer beforehand.
    private void bindQuote(ViewHolder holder, DecoratedFeed feed, BinderComment quote) {
        if (quote != null) {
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
                builder.setSpan(createTypeIconSpan(feed, FeedKind.QUOTE),
                        quote_comment.indexOf(icon_tag), quote_comment.indexOf(icon_tag) + icon_tag.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.replyComment != null) {
                    holder.replyComment.setVisibility(View.VISIBLE);
                    if (quote.isModified()) {
                        holder.replyComment.setText(EditTagUtil.getEditTagString(builder));
                    } else {
                        holder.replyComment.setText(builder);
                    }
                }

            }
        }
    }

    // Shows the first file of the flow reference as the attachment name; any later files in the
    // list are not shown. The name colour depends on the sender side and on whether the reference
    // is deleted. A configured colour is used when non-zero; otherwise a deleted reference uses
    // the mxCommon5 colour and a live one uses the branding colour.
    private void bindAttachment(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();

        FlowReference flowRef = originalFeed.getFlowReference();
        if (flowRef != null) {
            boolean isDeletedFlow = flowRef.isDeleted();

            int attachmentNameAccentColor = 0;
            int attachmentIndicatorColor = 0;

            if (feed.isMyself()) {
                attachmentNameAccentColor = (isDeletedFlow) ? myDeletedNameColor : myAccentColor;
                attachmentIndicatorColor = myselfActionColor;
            } else {
                attachmentNameAccentColor = (isDeletedFlow) ? incomingDeletedNameColor : incomingAccentColor;
                attachmentIndicatorColor = otherActionColor;
            }

            List<EntityBase> attachments = flowRef.getFiles();
            if (attachments != null && !attachments.isEmpty()) {
                EntityBase attachment = attachments.get(0);
                if (attachment != null) {
                    String pageName = BinderPageUtil.getPageName(attachment);
                    if (TextUtils.isEmpty(pageName) && attachment instanceof BinderFile) {
                        // fall back to a default name when the page has none
                        pageName = BinderPageUtil.getDefaultFileName(((BinderFile) attachment).getFirstPage());
                    }
                    // attachmentContainer, attachmentName and attachmentDeleteTv are used without
                    // null checks. Callers need a layout that has all three, such as the flow
                    // reply layout.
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

            // The indicator is only recoloured when a config colour exists. Its activated state
            // follows the reference: activated when live, not activated when deleted.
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
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", originalFeed);
        }
    }

    private void bindFileFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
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

    // Works for a flow whose base object is a file or a single page, and finds the other one of
    // the pair from it. The owner is the page's creator, or the file's original resource creator
    // when the page has none. The title and the "Uploaded by" line are set first, then the preview
    // without original GIF loading turned off.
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

        BinderFile file = null;
        BinderPage page = null;
        // Any other base object leaves file and page null. The title then stays empty and
        // bindFilePreview hides the preview.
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

    // Builds "[ICONTAG] name " with line breaks removed and the meet icon over the tag. For
    // example, a name of "Weekly\nSync" becomes "[ICONTAG] WeeklySync ". An empty name, or a base
    // object that is not a meet, leaves the title unchanged.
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
            title = title.replaceAll("\n", "");
            String icon_tag = "[ICONTAG]";
            title = icon_tag + " " + title + " ";
            SpannableString spanString = new SpannableString(title);
            spanString.setSpan(createTypeIconSpan(feed, FeedKind.MEET),
                    title.indexOf(icon_tag), title.indexOf(icon_tag) + icon_tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(spanString)) {
                    holder.replyTitle.setText(spanString);
                } else {
                    holder.replyTitle.setText("");
                }
            }
        }
    }

    // Overload for flows whose base object is a transaction. It reads the transaction from the
    // flow, not from the feed, and then quotes the feed's binder comment.
    private void bindTransactionFeed(ViewHolder holder, DecoratedFeed feed, Context ctx) {
        bindTransactionTitle(holder, feed, ctx);
        bindReplyQuote(holder, feed);
    }

    // Takes the transaction from the flow's base object, then sets the title with a trailing
    // space, the transaction logo and the "Created by" line. A flow with no transaction base
    // object changes nothing.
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
                holder.replyTitle.setText(String.format("%s%s", title, " "));
            } else {
                holder.replyTitle.setText("");
            }
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }

        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }

        if (holder.objectOwner != null) {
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

    // Uses the flow's signature file for the title and the "Created by" line. It previews the
    // file's first page without loading original GIFs. Base objects that are not signature files
    // change nothing.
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

        if (!TextUtils.isEmpty(title)) {
            setReplyTitle(holder, title, true);
        }

        BinderFile file = null;
        BinderPage page = null;
        // The same base object is used as a BinderFile so that its first page can be read.
        file = (BinderFile) object;
        page = file.getFirstPage();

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


    // Reply variant of the position comment. The title comes from the comment text. The position
    // preview is drawn only while the comment's page exists and is not deleted.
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
            BinderPage page = positionComment.getPage();
            String title = BinderCommentUtil.getComment(positionComment);

            if (!TextUtils.isEmpty(title)) {
                setReplyTitle(holder, title, true);
            }

            // A deleted or missing page leaves the preview as the row last showed it and only logs
            // a warning.
            if (page != null && !page.isDeleted()) {
                bindPositionComment(holder, page, positionComment, decoratedFeed);
            } else {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }

    // Hides the four optional pin parts, then shows the ones that fit the pinned content type.
    // Type 102 shows a quoted text, or the audio player, plus the author and update time. A web
    // link shows its URL. Type 200 shows the file name and the page thumbnail. Other pinned types
    // keep all optional parts hidden.
    private void setFeedPin(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder != null && feed != null) {
            BinderFeed feedObject = feed.getOriginalFeed();
            if (feedObject == null) {
                Log.e(TAG, "setFeedPin(), feedObject is null");
                return;
            }
            // Both views go to onClick, which finds the feed through this tag.
            if (holder.tvAllPinnedItems != null) {
                holder.tvAllPinnedItems.setTag(feed);
            }
            if (holder.pinContainer != null) {
                holder.pinContainer.setTag(feed);
            }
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
            // The 102 check runs before the web-link test, so a 102 pin is never treated as a
            // link.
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
                    if (actorName == null) {
                        actorName = "";
                    }
                    // The extra flag from AndroidUtils is OR'd into the DateUtils flags. The
                    // subtitle joins the name and the time with a katakana middle dot (U+30FB), as
                    // "name・time".
                    String updateTime = DateUtils.formatDateTime(getContext(), boardComment.getUpdatedTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                    if (holder.tvPinSubtitle != null) {
                        holder.tvPinSubtitle.setVisibility(View.VISIBLE);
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
                    // The resource name wins. The first page's name is used only when the resource
                    // name is empty.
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
                    // holder.pic here is the pin layout's picture view. Its thumbnail only loads
                    // when a first page exists.
                    MXImageLoader.loadPageThumbnail(page, holder.pic);
                }
            }
        } else {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
        }
    }


    // Beginning row. For conversations the whole row is hidden. For other binders it shows the
    // title, the description (or the provider's text when empty), the member count and an
    // upper-case Invite label. The invite action shows for writers when the invite-for-all flag is
    // on, and otherwise only for owners.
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
                    if (TextUtils.isEmpty(description)) {
                        description = getFeedDescription(feed);
                    }
                    holder.tvDescription.setText(description);
                }
                if (holder.tvMembersCount != null) {
                    // getQuantityString picks the plural form by count and also formats that count
                    // into it. A count of 1 gives the singular form and 5 gives the plural form.
                    holder.tvMembersCount.setText(context.getResources().getQuantityString(R.plurals.members, binder.getMemberCount(), binder.getMemberCount()));
                }
                if (holder.tvAddMembers != null) {
                    holder.tvAddMembers.setText("+ " + context.getString(R.string.Invite).toUpperCase());
                }
                if (holder.tvAddMembers != null) {
                    // The flag switches the rule from provider ownership to binder write access,
                    // so with the flag off, non-owner writers do not see the invite action.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                        holder.tvAddMembers.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
                    } else {
                        holder.tvAddMembers.setVisibility(chatProvider.isOwner() ? View.VISIBLE : View.GONE);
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

    // Returns null for a null feed; otherwise asks the provider to describe the feed's binder.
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

    private void bindTodoTitle(ViewHolder holder, final DecoratedFeed feed, String todoName, boolean isCompleted) {
        if (feed == null || holder == null) {
            return;
        }
        if (holder.todoContainer != null) {
            holder.todoContainer.setTag(feed);
        }
        if (holder.todoTitle != null) {
            // Strike-through is cleared first, because a recycled TextView keeps the paint flags
            // from the row it showed before.
            holder.todoTitle.getPaint().setFlags(holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        int todoTitleTextColor;
        int activityNameColor;
        int activityTextColor;
        int openCheckboxColor;
        int doneCheckboxColor;
        // Colours are chosen by sender side. A value of 0 in any of them falls back to the
        // resource colour chosen further down.
        if (feed.isMyself()) {
            todoTitleTextColor = myselfTitleColor;
            activityNameColor = myselfActionColor;
            activityTextColor = myselfInfoColor;
            openCheckboxColor = myAccentColor;
            doneCheckboxColor = myselfActionColor;
        } else {
            todoTitleTextColor = otherTextColor;
            activityNameColor = otherActionColor;
            activityTextColor = otherInfoColor;
            openCheckboxColor = incomingAccentColor;
            doneCheckboxColor = otherActionColor;
        }

        boolean bShowFlowData = false;
        int type = feed.getOriginalFeedType();
        String title = null;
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
                // getActivityFlow() is dereferenced without a check, so type 624 feeds need an
                // activity flow. A null assignee means the assignee was removed.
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
                // An assignee whose name is empty counts as removed, the same as a null assignee.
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
            default:
                // Only this branch leaves title null. The checklist row below and the null title
                // make the else branch after the switch apply.
                if (holder.todoCheckbox != null) {
                    holder.todoCheckbox.setVisibility(View.VISIBLE);
                }
                if (holder.todoTitle != null && holder.todoCheckbox != null) {
                    holder.todoTitle.setText(todoName);
                    holder.todoTitle.getPaint().setFlags(isCompleted ? holder.todoTitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG : holder.todoTitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    if (isCompleted) {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo);
                        if (doneCheckboxColor != 0) {
                            holder.todoCheckbox.setDisableDefaultColor(doneCheckboxColor);
                        }
                        holder.todoCheckbox.setActivated(false);
                        holder.todoCheckbox.setEnabled(false);
                    } else {
                        holder.todoCheckbox.setImageResource(R.drawable.ic_chat_todo_empty);
                        if (openCheckboxColor != 0) {
                            holder.todoCheckbox.setActivateDefaultColor(openCheckboxColor);
                        }
                        holder.todoCheckbox.setActivated(true);
                        holder.todoCheckbox.setEnabled(true);
                    }
                }

                // Type 627 shows the checklist row but without indicators.
                if (type != 627) {
                    bShowFlowData = true;
                }
                break;
        }
        if (!TextUtils.isEmpty(title)) {
            if (holder.todoCheckbox != null) {
                holder.todoCheckbox.setVisibility(View.GONE);
            }
            if (holder.replyAvatarContainer != null) {
                holder.replyAvatarContainer.setVisibility(View.GONE);
            }
            // A trailing space is added before any span offsets are computed, so indexOf works on
            // the final string.
            title = title + " ";
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
            // Offsets come from indexOf, which uses the first match of the tag and of the name
            // within the localized sentence.
            ssBuilder.setSpan(createTypeIconSpan(feed, FeedKind.TODO), title.indexOf(todoIcon), title.indexOf(todoIcon) + todoIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(activityNameColor != 0 ? activityNameColor : ApplicationDelegate.getColor(R.color.mxCommon4));
            ssBuilder.setSpan(span, title.indexOf(todoNameText), title.indexOf(todoNameText) + todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bCompleted) {
                StrikethroughSpan span1 = new StrikethroughSpan();
                ssBuilder.setSpan(span1, title.indexOf(todoNameText), title.indexOf(todoNameText) + todoNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The whole sentence is italic. Only the name part carries the action colour and, for
            // the completed types 608 and 625, a strike-through.
            ssBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.todoTitle.setText(ssBuilder);
            holder.todoTitle.setTextColor(activityTextColor != 0 ? activityTextColor : context.getResources().getColor(R.color.mxCommon3));
            holder.todoTitle.setMaxLines(2);
        } else {
            holder.todoTitle.setTextColor(todoTitleTextColor != 0 ? todoTitleTextColor : context.getResources().getColor(R.color.chat_text_color));
            holder.todoTitle.setMaxLines(5);
        }
        applyPlaceholderColors(feed, holder);

        // Indicators show only on the checklist row for types other than 627. Every activity
        // sentence clears them.
        if (bShowFlowData) {
            updateIndicators(holder, feed);
        } else {
            updateIndicators(holder, null);
        }
    }

    private void bindTodoComment(ViewHolder holder, final DecoratedFeed feed, Context context) {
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
        // getTodo() must be non-null for this row type; its name and completion state feed the
        // title.
        bindTodoReply(feed, holder, todo.getName(), todo.isCompleted(), context);

        // Server types other than 605 and 606 keep only the title and the hidden parts.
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
                    // The offsets are computed from the tag length, not from indexOf, so this
                    // relies on the tag being at index 0.
                    ssBuilder.setSpan(span1, todoIcon.length() + 1, todoNameText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    private void bindTodoReference(ViewHolder holder, final DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderReference binderReference = originalFeed.getTodoReference();
        if (binderReference != null) {
            boolean isDeleted = binderReference.isDeleted();
            int filenameTextColor;
            // The user's own feeds use myAccentColor, or myDeletedNameColor when deleted. Other
            // feeds use the incoming colours. A value of 0 falls back below.
            if (feed.isMyself()) {
                filenameTextColor = isDeleted ? myDeletedNameColor : myAccentColor;
            } else {
                filenameTextColor = isDeleted ? incomingDeletedNameColor : incomingAccentColor;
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

    // Email rows. The subject is the text, and the feed's first page or a file icon is the
    // preview. The attachment list is rebuilt, or cleared when there are none. Then indicators and
    // attachment colours are applied.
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

    private void setFeedMeet(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed != null) {
            if (holder.meetRepeat != null) {
                holder.meetRepeat.setVisibility(View.GONE);
            }

            if (holder.text != null) {
                holder.text.setVisibility(View.GONE);
                holder.text.setMaxLines(1);
                // Italic is applied from the current typeface on every bind.
                holder.text.setTypeface(holder.text.getTypeface(), Typeface.ITALIC);
            }

            if (holder.title != null) {
                holder.title.setVisibility(View.GONE);
                holder.title.setTextColor(ApplicationDelegate.getColor(R.color.chat_text_color));
            }

            if (holder.playContainer != null) {
                holder.playContainer.setVisibility(View.GONE);
            }

            if (holder.meetContainer != null) {
                holder.meetContainer.setVisibility(View.VISIBLE);
            }

            if (holder.joinContainer != null) {
                holder.joinContainer.setVisibility(View.GONE);
            }

            if (holder.meetSubInfoContainer != null) {
                holder.meetSubInfoContainer.setVisibility(View.VISIBLE);
            }

            if (holder.meetCancelInfo != null) {
                holder.meetCancelInfo.setVisibility(View.GONE);
            }

            if (holder.meetScheduledTime != null) {
                holder.meetScheduledTime.setVisibility(View.GONE);
            }

            if (holder.space != null) {
                holder.space.setVisibility(View.VISIBLE);
            }

            if (holder.picSmall != null) {
                holder.picSmall.clearColorFilter();
            }

            BinderFeed originalFeed = feed.getOriginalFeed();
            String actorName = BinderFeedUtil.getActorFullName(originalFeed);
            // The topic comes from the meet binder when the feed has one, otherwise from the feed
            // itself; meet may stay null, and later time and repeat lines check for that.
            UserBinder meet = originalFeed.getMeet();
            String topic = null;
            if (meet != null) {
                topic = meet.getName();
            } else {
                topic = originalFeed.getMeetTopic();
            }

            // Deleted meets show the cancel info and the topic in the mxCommon5 colour. The small
            // icon and spacer are hidden and the indicators cleared. holder.picSmall is used here
            // without a null check.
            if (originalFeed.isMeetDeleted()) {
                if (holder.meetCancelInfo != null) {
                    holder.meetCancelInfo.setVisibility(View.VISIBLE);
                }

                if (holder.title != null) {
                    holder.title.setText(topic);
                    holder.title.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
                    holder.title.setVisibility(View.VISIBLE);
                }

                holder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
                holder.picSmall.setVisibility(View.GONE);
                if (holder.space != null) {
                    holder.space.setVisibility(View.GONE);
                }
                updateIndicators(holder, null);
                return;
            } else {
                holder.meetCancelInfo.setVisibility(View.GONE);
            }

            String eventString = null;
            boolean isShowTime = true;
            boolean isSmallIcon = true;
            boolean isShowText = false;
            boolean isShowFlowData = false;

            int titleColor = 0;
            int textColor = 0;
            int timeColor = 0;
            int infoColor = 0;
            ColorFilter iconFilter = null;

            if (feed.isMyself()) {
                titleColor = myselfTitleColor;
                textColor = myselfActionColor;
                timeColor = myselfTitleColor;
                infoColor = myselfInfoColor;
                iconFilter = myColorFilter;
            } else {
                titleColor = otherTextColor;
                textColor = otherActionColor;
                timeColor = otherTextColor;
                infoColor = otherInfoColor;
                iconFilter = otherColorFilter;
            }

            // With no configured filter, the recording icons fall back to the branding filter.
            if (iconFilter == null) {
                iconFilter = OrgBranding.getInstance().getBrandingColorFilter();
            }

            int resId = 0;
            if (originalFeed != null) {
                switch (originalFeed.getType()) {
                    case 802:
                        isSmallIcon = false;
                        boolean isStarted = originalFeed.getLastMeetStatus() == 20;
                        // A started meet whose actual start is at or after the meet's scheduled
                        // start swaps the info block for a join button tagged with the feed. The
                        // break leaves isSmallIcon false, isShowText false and isShowTime true.
                        // The row then shows the topic, the start time and a large meet icon,
                        // without indicators.
                        if (isStarted && meet != null && originalFeed.getMeetStartedTime() >= meet.getMeetStartTime()) {
                            // shows joins button
                            if (holder.meetContainer != null) {
                                holder.meetContainer.setVisibility(View.GONE);
                            }

                            if (holder.joinContainer != null) {
                                holder.joinContainer.setVisibility(View.VISIBLE);
                            }

                            if (holder.actionButton != null) {
                                holder.actionButton.setMeetStyle();
                                holder.actionButton.setTag(feed);
                            }

                            if (holder.subtext != null) {
                                holder.subtext.setText(ApplicationDelegate.getString(R.string.x_is_calling_to_meet, actorName));
                            }
                            break;
                        } else {
                            if (holder.meetContainer != null) {
                                holder.meetContainer.setVisibility(View.VISIBLE);
                            }

                            if (holder.joinContainer != null) {
                                holder.joinContainer.setVisibility(View.GONE);
                            }
                        }
                        // Otherwise type 802 shows a started-event sentence with a small icon, the
                        // time and the indicators.
                        isSmallIcon = true;
                        isShowText = true;
                        resId = R.string.Stared_x;
                        isShowFlowData = true;
                        break;
                    case 803:
                        isSmallIcon = true;
                        isShowText = true;
                        isShowFlowData = false;
                        resId = R.string.Ended_x;
                        break;
                    case 800:
                        isSmallIcon = false;
                        isShowFlowData = true;
                        break;
                    // Recording rows hide the time and the sub info. They show the play block,
                    // tagged for onClick, with the recording name when there is one, and allow 2
                    // lines of text.
                    case 804:
                        isShowText = true;
                        isSmallIcon = true;
                        isShowTime = false;
                        resId = R.string.flow_available_recording_for;
                        if (holder.meetSubInfoContainer != null) {
                            holder.meetSubInfoContainer.setVisibility(View.GONE);
                        }

                        if (holder.playContainer != null) {
                            holder.playContainer.setVisibility(View.VISIBLE);
                            holder.playContainer.setTag(feed);
                        }
                        if (holder.meetRecordTv != null) {
                            if (originalFeed.getMeetRecordName() != null) {
                                holder.meetRecordTv.setText(originalFeed.getMeetRecordName());
                            }
                        }

                        if (holder.text != null) {
                            holder.text.setMaxLines(2);
                        }

                        break;
                    case 805:
                        isSmallIcon = true;
                        isShowText = true;
                        resId = R.string.Removed_x;
                        break;
                    case 806:
                        isSmallIcon = true;
                        isShowText = true;
                        resId = R.string.Renamed_x;
                        break;
                    case 801:
                        isSmallIcon = true;
                        isShowText = true;
                        resId = R.string.Rescheduled_x;
                        break;
                }

                if (titleColor != 0) {
                    if (holder.title != null) {
                        holder.title.setTextColor(titleColor);
                    }
                    if (holder.meetRecordTv != null) {
                        holder.meetRecordTv.setTextColor(titleColor);
                    }
                }

                if (textColor != 0) {
                    if (holder.text != null) {
                        holder.text.setTextColor(textColor);
                    }
                }

                // Only recording rows tint their play and indicator icons, using the side filter
                // or the branding filter.
                if (originalFeed.getType() == 804) {
                    if (holder.meetRecordPlayBtn != null) {
                        holder.meetRecordPlayBtn.setColorFilter(iconFilter);
                    }
                    if (holder.meetRecordingIndicator != null) {
                        holder.meetRecordingIndicator.setColorFilter(iconFilter);
                    }
                }

                if (isShowText) {
                    if (holder.text != null) {
                        boolean isTopicEmpty = TextUtils.isEmpty(topic);
                        // [ICONTAG] is covered by the meet icon span below
                        eventString = ApplicationDelegate.getString(resId, " [ICONTAG] " + topic);

                        // The icon span covers the tag. The text after the tag gets infoColor, or
                        // the shared default span for types 804 and 801. For a format of "Ended
                        // %s" and the topic "Sync", the string is "Ended  [ICONTAG] Sync", and the
                        // colour covers " Sync".
                        SpannableString spanString = new SpannableString(eventString);
                        spanString.setSpan(createTypeIconSpan(feed, FeedKind.MEET),
                                eventString.indexOf("[ICONTAG]"),
                                eventString.indexOf("[ICONTAG]") + "[ICONTAG]".length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        if (!isTopicEmpty) {
                            if (infoColor != 0) {
                                spanString.setSpan(new ForegroundColorSpan(infoColor),
                                        eventString.indexOf("[ICONTAG]") +
                                                "[ICONTAG]".length(),
                                        eventString.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                if (originalFeed.getType() == 804 ||
                                        originalFeed.getType() == 801) {
                                    spanString.setSpan(defaultSpan,
                                            eventString.indexOf("[ICONTAG]") +
                                                    "[ICONTAG]".length(),
                                            eventString.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        holder.text.setText(spanString);
                        holder.text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.title != null) {
                        holder.title.setText(topic);
                        holder.title.setVisibility(View.VISIBLE);
                    }
                }

                if (isShowTime) {
                    if (holder.meetScheduledTime != null) {
                        holder.meetScheduledTime.setVisibility(View.VISIBLE);
                        String timeStr;
                        long startTime;
                        long duration;

                        // Started and ended events use the actual start time. Ended ones also
                        // append the duration from actual start to actual end. A 45-minute meet
                        // gives 2,700,000 ms, which DurationUtils formats after " - ".
                        if (originalFeed.getType() == 802 ||
                                originalFeed.getType() == 803) {
                            timeStr = DateUtils.formatDateTime(getContext(), originalFeed.getMeetStartedTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                            | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                            startTime = originalFeed.getMeetStartedTime();
                            duration = originalFeed.getMeetEndedTime() - startTime;
                            if (originalFeed.getType() == 802) {
                                holder.meetScheduledTime.setText(timeStr);
                            } else {
                                holder.meetScheduledTime.setText(String.format("%s - %s", timeStr, DurationUtils.format(getContext(), duration)));
                            }
                        } else {
                            // Other types use the meet's scheduled start for the label and its
                            // real start and end for the duration. When the meet is absent, they
                            // use the feed's scheduled start and end.
                            if (meet != null) {
                                timeStr = DateUtils.formatDateTime(getContext(), meet.getScheduledStartTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                                | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                                startTime = BinderUtil.getMeetRealStartTime(meet);
                                duration = BinderUtil.getMeetRealEndTime(meet) - startTime;
                            } else {
                                timeStr = DateUtils.formatDateTime(getContext(), originalFeed.getMeetScheduledStartTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                                | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                                startTime = originalFeed.getMeetScheduledStartTime();
                                duration = originalFeed.getMeetScheduledEndTime() - startTime;
                            }
                            holder.meetScheduledTime.setText(String.format("%s - %s", timeStr, DurationUtils.format(getContext(), duration)));
                        }
                    }
                } else {
                    if (holder.meetScheduledTime != null) {
                        holder.meetScheduledTime.setVisibility(View.GONE);
                    }
                }

                if (isShowTime) {
                    if (holder.meetRepeat != null) {
                        holder.meetRepeat.setVisibility(View.GONE);

                        // Repetition only appears for scheduled-style rows (not 802 or 803) that
                        // have an ical factory and a meet. The text is "Repeat <frequency> \n<End
                        // Repeat>: <date or Never>". It becomes visible only for a frequency other
                        // than never.
                        if (originalFeed.getType() != 802 &&
                                originalFeed.getType() != 803) {
                            IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();

                            if (factory != null && meet != null) {

                                RepeatEntity repeat = factory.getProvider().fromRRule(meet.getRRule());
                                if (repeat != null) {

                                    String repeatText = ApplicationDelegate.getString(R.string.Repeat) + " ";
                                    if (repeat.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                        repeatText += BinderUtil.getRepeatMeetFrequencyDescription(repeat);
                                        holder.meetRepeat.setVisibility(View.VISIBLE);
                                    }

                                    String endTypeStr = null;
                                    if (repeat.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                        int formatType = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                                        formatType |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
                                        // The end date shows the year, an abbreviated month and an
                                        // abbreviated weekday.
                                        endTypeStr = DateUtils.formatDateTime(this.context, repeat.getEndDate().getTime(), formatType);
                                    } else {
                                        endTypeStr = this.context.getString(R.string.Never);
                                    }

                                    repeatText = repeatText + " \n" + this.context.getString(R.string.End_Repeat) + ": " + endTypeStr;
                                    holder.meetRepeat.setText(repeatText);
                                }
                            }
                        }
                    }
                } else {
                    if (holder.meetRepeat != null) {
                        holder.meetRepeat.setVisibility(View.GONE);
                    }
                }
            }

            // The icon, its alignment and the time colours depend on isSmallIcon. The due-date
            // icon is aligned top, with time colours from the title side. The large meet icon is
            // centred, with info-side colours. New layout params are created on each bind.
            if (holder.picSmall != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int scheduledTimeColor = 0;
                int repeatTimeColor = 0;

                if (isSmallIcon) {
                    holder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                    holder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxCommon4));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    scheduledTimeColor = timeColor == 0 ? ApplicationDelegate.getColor(R.color.chat_text_color) : timeColor;
                    repeatTimeColor = timeColor == 0 ? ApplicationDelegate.getColor(R.color.chat_text_color) : timeColor;
                } else {
                    holder.picSmall.setImageResource(R.drawable.ic_meet);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);

                    scheduledTimeColor = infoColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon3) : infoColor;
                    repeatTimeColor = infoColor == 0 ? ApplicationDelegate.getColor(R.color.mxCommon3) : infoColor;
                }
                holder.picSmall.setLayoutParams(lp);
                holder.picSmall.setVisibility(View.VISIBLE);
                // A multiply of Color.BLACK zeroes the RGB channels and the add term then supplies
                // textColor, so the icon becomes a flat shape of that color. This replaces
                // the filter set above.
                if (textColor != 0) {
                    holder.picSmall.setColorFilter(new LightingColorFilter(Color.BLACK, textColor));
                }

                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setTextColor(scheduledTimeColor);
                }

                if (holder.meetRepeat != null) {
                    holder.meetRepeat.setTextColor(repeatTimeColor);
                }
            }

            // Indicators appear only for types that set isShowFlowData; all others clear them.
            if (isShowFlowData) {
                updateIndicators(holder, feed);
            } else {
                updateIndicators(holder, null);
            }
        }
    }

    // Web link rows. Only pages of type 60 are shown; anything else only refreshes the indicators.
    // The thumbnail, title and description each hide when missing. The URL becomes a multi-line,
    // auto-linked text only when none of the three is shown.
    private void setFeedWebLink(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        if (page == null) {
            Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
            updateIndicators(holder, feed);
            return;
        }

        // 60 is the web link page type
        if (page.getType() != 60) {
            Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", page.getType());
            updateIndicators(holder, feed);
            return;
        }

        String title = "";
        // Prefer the file name as the web link title
        BinderFile file = page.getFile();
        if (file != null) {
            title = file.getName();
        } else {
            title = page.getName();
        }

        String description = page.getDescription();
        String url = page.getUrl();
        Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}",
                page.hasThumbnail(), title, description, url);

        boolean isEmptyTitleOrDescription = true;

        // picContainer, pic, title, subtext and weblinkUrl all exist in the bookmark layout, so
        // they are used without null checks.
        if (!page.hasThumbnail()) {
            holder.picContainer.setVisibility(View.GONE);
        } else {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.pic.setVisibility(View.VISIBLE);

            isEmptyTitleOrDescription = false;

            // The page size is scaled by the helper's ratio. A 1200x600 page with a ratio of 0.25
            // gives a 300x150 picture, and the thumbnail is loaded at that size.
            float imageRatio = ImageUtil.getImageRatioForWebLinkPage(
                    page.getWidth(), page.getHeight());
            int resizedWidth = (int) (page.getWidth() * imageRatio);
            int resizedHeight = (int) (page.getHeight() * imageRatio);
            if (holder.pic != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                lp.width = resizedWidth;
                lp.height = resizedHeight;
                holder.pic.setLayoutParams(lp);
            }
            MXImageLoader.loadPageThumbnail(page, holder.pic, resizedWidth, resizedHeight);
        }

        if (TextUtils.isEmpty(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
            isEmptyTitleOrDescription = false;
        }


        if (TextUtils.isEmpty(description)) {
            holder.subtext.setVisibility(View.GONE);
        } else {
            holder.subtext.setVisibility(View.VISIBLE);
            holder.subtext.setText(description);
            isEmptyTitleOrDescription = false;
        }


        if (TextUtils.isEmpty(url)) {
            // The url should not be empty here!
            Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
            holder.weblinkUrl.setVisibility(View.GONE);
        } else {
            holder.weblinkUrl.setVisibility(View.VISIBLE);
            if (isEmptyTitleOrDescription) {
                // Linkify.ALL makes the bare URL tappable when it is the only content. With other
                // content, it stays one ellipsized line without auto-links.
                holder.weblinkUrl.setSingleLine(false);
                holder.weblinkUrl.setEllipsize(null);
                holder.weblinkUrl.setAutoLinkMask(Linkify.ALL);
            } else {
                holder.weblinkUrl.setSingleLine();
                holder.weblinkUrl.setEllipsize(TextUtils.TruncateAt.END);
                holder.weblinkUrl.setAutoLinkMask(0);
            }
            holder.weblinkUrl.setText(url);
        }

        updateIndicators(holder, feed);
    }

    // File rows. They show the uploader line and a preview that may load an original GIF, then the
    // file name as the title, or an empty title.
    private void setFeedFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindUploadedFile(holder, feed, true);

        if (holder.title != null) {
            holder.title.setTag(feed);
            String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
            if (!TextUtils.isEmpty(fileName)) {
                holder.title.setText(fileName);
            } else {
                holder.title.setText("");
            }
        }
    }

    // Media rows (types 6 and 12). The row shows a preview, the file name as title, and a play or
    // stop icon taken from the feed's AudioFeedState tag. Upload progress is shown while
    // uploading. The play button is hidden during upload and disabled until the first page is a
    // server page.
    private void setFeedMediaFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindOriginalFeed(holder, feed);
        bindTitle(holder, feed, context);

        if (holder.playButton != null) {
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }

        // Feeds whose tag is not an AudioFeedState keep the play icon of the recycled row.
        Object object = feed.getTag();
        if (object instanceof AudioFeedState) {
            AudioFeedState state = (AudioFeedState) object;
            if (holder.playButton != null) {
                if (state == AudioFeedState.PLAYING) {
                    holder.playButton.setImageResource(R.drawable.stop_button);
                } else {
                    holder.playButton.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.pbSending != null) {
            // Sending shows until the first page has been confirmed by the server. A missing page
            // keeps it showing.
            boolean isShowSending = true;

            // Check the status of a remote page.
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            if (page != null && page.isServerPage()) {
                isShowSending = false;
            }

            holder.pbSending.setVisibility(isShowSending ? View.VISIBLE : View.GONE);

            if (holder.playButton != null) {
                holder.playButton.setEnabled(!isShowSending);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int) feed.getOriginalFeed().getTotalProgress());
        }

        updateIndicators(holder, feed);

    }

    // Email rows show the sender's name, or the sender's email when the name is empty. All other
    // rows use the actor's full name. Others' first row in a group shows "name - time"; every
    // other row shows the time only.
    private void bindNameAndTime(ViewHolder holder, DecoratedFeed feed) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        long time = originalFeed.getTimestamp();
        String actorName;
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
            // The width returns to wrap content on each bind.
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.mNameAndTimeTextView.setLayoutParams(params);
            if (systemMessageTextColor != 0) {
                holder.mNameAndTimeTextView.setTimeTextColor(systemMessageTextColor);
            }
            // getPosition(feed) finds the item's position, and grouping is decided from that.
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

    // Type 5 rows. The row shows sending and upload progress and the page thumbnail, with original
    // GIFs allowed. It also sets the title, the indicators and the page-type indicator.
    private void bindSendingProgress(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        boolean isProgressDone = feed.isProgressDone();
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }
        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }
        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            holder.pbUploading.setProgress((int) originalFeed.getTotalProgress());
        }
        bindPageThumbnail(holder, feed, true);
        bindTitle(holder, feed, context);
        updateIndicators(holder, feed);
        updatePageIndicator(holder, originalFeed);
    }

    // Visible only for page-based feeds whose first page has type 20. Every other case hides it.
    private void updatePageIndicator(ViewHolder holder, BinderFeed feed) {
        if (holder.pageIndicator != null && feed != null) {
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

    // Server type 200 counts as page-based unless its create subtype is 5 or 6. The listed types
    // are never page-based. Any type not listed counts as page-based.
    private boolean isPageBased(BinderFeed feedObject) {
        if (feedObject == null) {
            return false;
        } else {
            int feedType = feedObject.getType();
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

    // Info rows (types 3, 20, 21, 23). They show deletion and cancel notices with an icon, a
    // signing-completed notice with a tappable file name, or a transaction deletion notice. Any
    // other server type shows the provider's text. Every variant ends with " - " and the time of
    // day.
    private void bindText(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        // formatOnlyTime gives only the time of day. The same suffix is added to every variant
        // below.
        String time = " - " + DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getTimestamp());
        int originalFeedType = originalFeed.getType();
        // Placeholder that is covered by the type icon span
        String tag = "[ICONTAG]";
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
                // All deleted files' names are joined with " , ". Files a.pdf and b.pdf give
                // "a.pdf , b.pdf".
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                String name = StringUtil.join(names, " , ");
                String title = tag + " " + name;
                info = ApplicationDelegate.getString(R.string.deleted, actorName, title);
            } else {
                return;
            }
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
            String info = ApplicationDelegate.getString(R.string.Signing_completed_, title);
            FeedKind type = FeedKind.FILE;
            info += time;
            SpannableString spanString = new SpannableString(info);
            spanString
                    .setSpan(createTypeIconSpan(feed, type), info.indexOf(tag), info.indexOf(tag) + tag.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span over the file name reports SIGN with this row's feed and text
            // view. LinkMovementMethod is what lets the span receive the tap.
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
            spanString.setSpan(clickableSpan, info.indexOf(fileName), info.indexOf(fileName) + fileName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.text != null) {
                holder.text.setText(spanString);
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
        if (originalFeedType == 610 ||
                originalFeedType == 623) {
            bindTodoDue(holder, feed);
        } else {
            String info = chatProvider.getFeedContentText(originalFeed);
            if (holder.text != null) {
                // MAX_VALUE removes the 2-line limit that bindTodoDue may have set on a recycled
                // row.
                holder.text.setMaxLines(Integer.MAX_VALUE);
                holder.text.setText(info);
            }
        }
    }

    // Builds "<due today text> [ICONTAG] name" with the icon over the tag. Everything before the
    // title part is shown in the mxCommon4 colour, and the name is struck through when done. For
    // "Plan" the title " [ICONTAG] Plan" has 15 characters; the colour covers everything before it
    // and the strike covers the last 4 characters.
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
            // For 623 the name and due date come from the flow. Without a flow the title stays
            // empty and no icon span is set, so the colour spans the whole text.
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
        // The colour end equals the length of the due-today text, because title was appended last.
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

    // Type 15 rows. The row shows the comment's position preview on its page, then the comment
    // text, with an edit tag when modified. It also sets the sending state and the indicators.
    // positionCommentPreview is used without a null check.
    private void bindPositionComment(ViewHolder holder, DecoratedFeed feed) {
        BinderPositionComment positionComment = feed.getOriginalFeed().getPositionComment();
        if (positionComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }
        BinderPage binderPage = positionComment.getPage();
        if (holder.pbSending != null) {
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
            if (positionComment.isModified()) {
                holder.replyComment.setText(EditTagUtil.getEditTagString(new SpannableStringBuilder(comment)));
            } else {
                holder.replyComment.setText(comment);
            }
        }
        updateIndicators(holder, feed);
    }

    // Type 2 rows. Optional parts are hidden first. The commented page is previewed unless it is a
    // web-link page without a thumbnail. The file name is the title and the page comment is
    // quoted.
    private void bindPageComment(ViewHolder holder, DecoratedFeed feed) {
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
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.replyTitle != null) {
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        BinderComment pageComment = feed.getOriginalFeed().getPageComment();
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        // A type 60 page without a thumbnail skips the preview, and picContainer stays hidden from
        // the reset above.
        if ((page != null) && (page.getType() != 60 || page.hasThumbnail())) {
            bindUploadedFile(holder, feed, true);
        }
        String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        setReplyTitle(holder, fileName, true);
        bindQuote(holder, feed, pageComment);
    }

    // Strips line breaks and appends a space, or clears the title when it is empty. "a\nb" becomes
    // "ab ".
    private void setReplyTitle(ViewHolder holder, String title, boolean isBrandingColor) {
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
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
                // With a 120px label at a density of 2, the minimum becomes 120 + 80 = 200px.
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
            // An empty rich text falls back to the plain text, so text-only comments still show.
            if (!TextUtils.isEmpty(binderComment.getRichText())) {
                comment = binderComment.getRichText();
            } else {
                comment = binderComment.getText();
            }
            if (binderComment.isModified()) {
                comment += FlexibleRichTextView.EDIT_TAG;
            }
            holder.flexibleRichTextView.setText(comment);
        } else {
            holder.flexibleRichTextView.setText("");
        }
        holder.flexibleRichTextView.setTag(feed);
        if (holder.pbSending != null) {
            holder.pbSending.setVisibility(originalFeed.isServerFeed() ? View.GONE : View.VISIBLE);
        }
        updateIndicators(holder, feed);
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
            // A feed with no flow returns with everything cleared.
            BinderFlow flow = originalFeed.getFlow();
            if (flow == null) {
                return;
            }
            isTodoCompleted = flow.isCompleted();
            EntityBase baseObject = flow.getBaseObject();
            if (holder.dueDateIv != null) {
                long dueDate = flow.getDueDate();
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

    // Sets the comment colour by sender side when configured. Used at inflation for type 15, where
    // replyComment exists.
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

    // Applies the side's text colour to the voice timer. When no colour is configured, the timer
    // keeps its own.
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

    // Info rows take the system message colour when one is configured.
    private void applySystemMessageTextColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        if (holder.text != null) {
            if (systemMessageTextColor != 0)
                holder.text.setTextColor(systemMessageTextColor);
        }
    }

    // With a configured colour, the page count becomes white text on that colour and the title
    // takes the colour too. Without one, nothing changes.
    private void applyPageCountColor(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int color = 0;
        if (feed.isMyself()) {
            color = myselfTitleColor;
        } else {
            color = otherTextColor;
        }

        if (color == 0)
            return;

        if (holder.pageCountTv != null) {
            holder.pageCountTv.setTextColor(context.getResources().getColor(R.color.white));
            holder.pageCountTv.setBackgroundColor(color);
        }
        if (holder.title != null) {
            holder.title.setTextColor(color);
        }
    }

    // The title and subtext take the side's text colour, and the URL takes the info colour. Each
    // is applied only when it is non-zero and the view exists.
    private void applyTitleColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int titleColor = 0;
        int subtextColor = 0;
        int urlColor = 0;

        if (feed.isMyself()) {
            titleColor = myselfTitleColor;
            subtextColor = myselfTitleColor;
            urlColor = myselfInfoColor;
        } else {
            titleColor = otherTextColor;
            subtextColor = otherTextColor;
            urlColor = otherInfoColor;
        }

        if (holder.title != null && titleColor != 0) {
            holder.title.setTextColor(titleColor);
        }

        if (holder.subtext != null && subtextColor != 0) {
            holder.subtext.setTextColor(subtextColor);
        }

        if (holder.weblinkUrl != null && urlColor != 0) {
            holder.weblinkUrl.setTextColor(urlColor);
        }
    }

    // Recolours the email text, its indicator and every attachment row's icon. Icons get both a
    // default colour and a flat tint filter. In bindEmail this runs after showAttachments, so the
    // rows that were just added are included.
    private void applyAttachmentColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int attachmentTextColor = 0;
        int attachmentIconColor = 0;
        if (feed.isMyself()) {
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
        // Each child of attachmentContainer is cast to ViewGroup, so the container must hold only
        // inflated attachment rows.
        if (holder.attachmentContainer != null && attachmentIconColor != 0) {
            int childCount = holder.attachmentContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup child = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                View ivAttachmentIcon = child.findViewById(R.id.iv_file_icon);
                View tvAttachmentName = child.findViewById(R.id.tv_attachment_name);
                if (ivAttachmentIcon != null && ivAttachmentIcon instanceof BrandingStateImageView) {
                    ((BrandingStateImageView) ivAttachmentIcon).setDefaultColor(attachmentIconColor);
                    ((BrandingStateImageView) ivAttachmentIcon).setColorFilter(new LightingColorFilter(Color.BLACK, attachmentIconColor));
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

    // Applied once at inflation for reply layouts. The "re" label and the owner line take the
    // action colour. The title and the deleted label take the info colour. The voice timer and the
    // reply comment get the text colour.
    private void applyReplyColors(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null || holder == null)
            return;

        int titleColor = 0;
        int actionColor = 0;
        if (feed.isMyself()) {
            titleColor = myselfInfoColor;
            actionColor = myselfActionColor;
        } else {
            titleColor = otherInfoColor;
            actionColor = otherActionColor;
        }

        if (holder.reKeyTitle != null && actionColor != 0) {
            holder.reKeyTitle.setTextColor(actionColor);
        }

        if (holder.replyTitle != null && titleColor != 0) {
            holder.replyTitle.setTextColor(titleColor);
        }

        if (holder.objectOwner != null && actionColor != 0) {
            holder.objectOwner.setTextColor(actionColor);
        }

        if (holder.attachmentDeleteTv != null && titleColor != 0) {
            holder.attachmentDeleteTv.setTextColor(titleColor);
        }

        if (holder.voiceCommentHolder != null) {
            applyVoiceTimerColor(feed, holder.voiceCommentHolder);
        }

        applyTextColors(feed, holder.replyComment);
    }

    // Tints the five indicator icons and, when configured, the reply count. It runs once per
    // inflated row from initFeedViews, so the tint follows the sender side fixed by that row's
    // view type.
    private void applyColorFilters(DecoratedFeed feed, ViewHolder holder) {
        if (feed == null) {
            return;
        }

        ColorFilter tintFilter = null;
        int replyCountColor = 0;
        // Feeds by the user take the own-side filter and accent colour. All other feeds take the
        // other-side filter and incoming accent colour.
        if (feed.isMyself()) {
            tintFilter = myColorFilter;
            replyCountColor = myAccentColor;
        } else {
            tintFilter = otherColorFilter;
            replyCountColor = incomingAccentColor;
        }

        // A null filter also skips the reply count colour.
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
            if (replyCountColor != 0) {
                holder.replyCount.setTextColor(replyCountColor);
            }
        }
    }

    private void prepareOriginalFeed(final ViewHolder holder, DecoratedFeed feed) {
        feed.getOriginalFeed();
    }

    // Shows the missed-call text with the meet's end time. Only UC meet rows get this adapter as
    // the container's click listener, and that click reports INITIATE_AUDIO_CALL.
    private void bindMissedCall(ViewHolder holder, DecoratedFeed feed) {
        if (holder.missedCallText != null) {
            String tips = ApplicationDelegate.getString(R.string.Miss_Call_AT_TIME, DateFormatUtil.formatOnlyTime(feed.getOriginalFeed().getMeetEndedTime()));
            holder.missedCallText.setText(tips);
        }

        if (holder.missedCallContainer != null) {
            if (isUcMeetFeed(feed))
                holder.missedCallContainer.setOnClickListener(this);

        }
    }

    // Builds the updated-note sentence with a file icon over "[TAGICON]". Everything before the
    // file part takes the action colour. With the format "Updated %s" and the part "[TAGICON]
    // memo" (14 characters), msg has 22 characters and the colour covers 0 to 8, "Updated ".
    private void bindNoteUpdate(ViewHolder holder, DecoratedFeed feed) {
        String sourceFileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
        // placeholder that gets replaced by the file type icon span
        String tag = "[TAGICON]";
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
        sp.setSpan(createTypeIconSpan(feed, FeedKind.FILE), msg.indexOf(tag), msg.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userNameSpan = new ForegroundColorSpan(actionColor != 0 ? actionColor : ApplicationDelegate.getColor(R.color.mxCommon4));
        // The colour end is msg length minus the file part's length, which relies on the file part
        // ending the localized string.
        sp.setSpan(userNameSpan, 0, (msg.length() - sourceFileName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.title.setText(sp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(params);
        holder.title.setTextColor(cmdColor != 0 ? cmdColor : context.getResources().getColor(R.color.mxCommon3));
    }

    // For server type 1200, the sentence depends on the signature file's status. Status 0 gets a
    // sentence only if the signee has completed. Status 20 means created for signing. Status 30
    // means signed by self, or completed otherwise. Status 40 means declined. All other cases give
    // an empty message. Indicators show only for status 20 and for self-signed 30.
    private void bindSignatureStatus(ViewHolder holder, DecoratedFeed feed) {
        boolean isFileDesc = false;
        String msg = "";

        BinderFeed originalFeed = feed.getOriginalFeed();
        SignatureFile signatureFile = originalFeed.getSignatureFile();
        String sourceFileName = SignUtils.getSignatureFileName(originalFeed);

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
        // Server types other than 1200 keep msg empty, and the title is cleared.
        switch (originalFeed.getType()) {
            case 1200:
                switch (signatureFile.getSignStatus()) {
                    case 0:
                        BinderSignee signer = originalFeed.getSignee();
                        if (signer.isCompleted()) {
                            msg = ApplicationDelegate.getString(R.string.Signed_, sourceFileName);
                        }
                        break;
                    case 20:
                        msg = ApplicationDelegate.getString(R.string.Msg_Create_File_to_Sign, sourceFileName);
                        isFileDesc = true;
                        break;
                    case 30:
                        if (originalFeed.isSelfSigned()) {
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
        // must appear in msg, and the file name must be at its end; a status with no line shows none.
        if (!msg.isEmpty()) {
            sp.setSpan(createTypeIconSpan(feed, FeedKind.FILE), msg.indexOf(tag), msg.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan userNameSpan = new ForegroundColorSpan(actionColor != 0 ? actionColor : ApplicationDelegate.getColor(R.color.mxCommon4));
            sp.setSpan(userNameSpan, 0, (msg.length() - sourceFileName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.title.setText(sp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.title.setLayoutParams(params);
        holder.title.setTextColor(cmdColor != 0 ? cmdColor : context.getResources().getColor(R.color.mxCommon3));

        // isFileDesc is the only thing that decides whether indicators show.
        if (isFileDesc) {
            updateIndicators(holder, feed);
        } else {
            updateIndicators(holder, null);
        }
    }

    // Own feeds hide the avatar. Email rows use a fixed email avatar. Other rows load the actor's
    // picture; when its path is empty they store a cache key and load the member avatar through
    // the image loader. The avatar is visible only on the last row of a group.
    private void bindAvatar(final ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar == null) {
            return;
        }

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
                String avatarPath = user.getPicture();
                holder.avatar.setAvatarPicture(avatarPath, UserNameUtil.getInitials(user));
                if (TextUtils.isEmpty(avatarPath)) {
                    // The key joins object id, feed id and picture sequence with "/", such as
                    // "obj/feed/3". A new sequence therefore gives a new key.
                    String key = String.format("%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), user.getPictureSequence());
                    holder.avatar.setTag(R.id.glide_image_view_tag, key);
                    MXImageLoader.loadBinderMemberAvatar(feed, user, holder.avatar);
                }
            } else {
                holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (user != null) {
                // The presence dot needs the user to be online and the feature config to allow the
                // indicator.
                holder.avatar.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }

        // Intermediate rows of a group hide the avatar, so one avatar sits beside each sender's
        // last message.
        boolean visible = false;
        int position = getPosition(feed);
        if (isLastInGroup(position)) {
            visible = true;
        }
        holder.avatar.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void bindOriginalFeed(ViewHolder holder, DecoratedFeed feed) {
        bindPageThumbnail(holder, feed, false);
    }

    // Sizes the picture area and loads the first page. Without a page, a file-type icon is shown
    // in a box 1.2 times as wide as tall. With a page, a scaled thumbnail is shown with its longer
    // side capped at chat_page_max_width_h, plus a page count for multi-page files. Original GIFs
    // load when allowed.
    private void bindPageThumbnail(
            ViewHolder holder, DecoratedFeed feed, boolean showOriginalRes) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        int pageMinWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null
                && flow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int width = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context,
                        40.0F);
                holder.picContainer.setMinimumWidth(width > pageMinWidth ? width : pageMinWidth);
            }
        } else {
            holder.picContainer.setMinimumWidth(pageMinWidth);
        }

        if (holder.pageCountTv != null) {
            holder.pageCountTv.setVisibility(View.GONE);
        }

        BinderPage page = originalFeed.getFirstPage();
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        // Signature rows (type 22) preview the original signature file; other rows use the feed's
        // file. A missing file falls back to the resource's file below.
        BinderFile file = (feed.getFeedType() == 22 ?
                originalFeed.getOriginalSignatureFile() :
                originalFeed.getFile());
        // With no page a file-type icon is shown in a container 1.2 times as wide as it is tall.
        // Example: pageMinWidth 100 gives 120x100. A wider to-do width set above is kept.
        if (page == null) {
            holder.picContainer.setMinimumWidth(Math.max(holder.picContainer.getMinimumWidth(), (int) (pageMinWidth * 1.2)));
            holder.picContainer.setMinimumHeight(pageMinWidth);
            holder.pic.setVisibility(View.VISIBLE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource resource = originalFeed.getResource();
            if (file == null && resource != null) {
                file = resource.getFile();
            }

            if (file != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);

            }
        } else {
            holder.picContainer.setMinimumWidth(Math.max(holder.picContainer.getMinimumWidth(), pageMinWidth));
            holder.picContainer.setMinimumHeight(pageMinWidth);
            holder.pic.setVisibility(View.VISIBLE);
            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }
            // The count label appears only for files with more than one page.
            if (holder.pageCountTv != null && pageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(
                        ApplicationDelegate.getString(R.string._Pages, pageCount));
            }

            float ratio = ImageUtil.getImageRatioForFeedPage(page.getWidth(),
                    page.getHeight());
            int resizeWidth = (int) (page.getWidth() * ratio);
            int resizeHeight = (int) (page.getHeight() * ratio);

            int maxSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // Zero sizes, from a page with no dimensions, use a square of maxSize.
            if (resizeWidth == 0 || resizeHeight == 0) {
                resizeWidth = maxSize;
                resizeHeight = maxSize;
            } else {
                // If either side is over maxSize, the longer side becomes maxSize and the other
                // follows the page's aspect ratio. With maxSize 600, 800x400 from a 1000x500 page
                // becomes 600x300.
                if (resizeWidth > maxSize || resizeHeight > maxSize) {
                    if (resizeWidth > resizeHeight) {
                        resizeWidth = maxSize;
                        resizeHeight = (int) (((float) page.getHeight() / page.getWidth())
                                * resizeWidth);
                    } else {
                        resizeHeight = maxSize;
                        resizeWidth = (int) (((float) page.getWidth() / page.getHeight())
                                * resizeHeight);
                    }
                }
            }

            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = resizeWidth;
                params.height = resizeHeight;
                holder.pic.setLayoutParams(params);
            }

            Drawable placeholder = BinderPageUtil.createWhiteboardHolder(resizeWidth, resizeHeight);
            // GIFs load their original when wifi is on, when it is already stored, when it has no
            // original resource, or when it is at most 2 MiB (2,097,152 bytes). Otherwise the play
            // button is shown and tagged with the page and the picture, so onClick can load it on
            // demand.
            if (showOriginalRes && page.isGif()) {
                if (AndroidUtils.isWifiConnected() || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= (2 * 1024 * 1024)) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, holder.pic, placeholder);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, resizeWidth, resizeHeight);
            }
        }
    }

    // Finds the page: the feed's first page, or the file's first page. Finds the uploader: the
    // page creator, or the original resource's creator. Sets the "Uploaded by" line, then
    // delegates the preview.
    private void bindUploadedFile(ViewHolder holder, DecoratedFeed feed, boolean showOriginalRes) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        BinderFile file = originalFeed.getFile();
        if (page == null && file != null) {
            page = file.getFirstPage();
        }

        UserObject userObject = null;
        if (page != null) {
            userObject = page.getCreator();
        }
        if (userObject == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null) {
                userObject = resource.getCreator();
            }
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String actorName = UserNameUtil.getActorFullName(userObject);
            holder.objectOwner.setText(
                    ApplicationDelegate.getString(R.string.Uploaded_by_, actorName));
        }

        bindFilePreview(holder, file, page, showOriginalRes);
    }

    // Draws the comment marker on the page thumbnail through post, so it runs after the preview
    // view's pending layout. Without a stored thumbnail path, a whiteboard placeholder bitmap is
    // drawn instead. Deleted or missing pages draw nothing.
    private void showPositionPreview(
            final ViewHolder holder,
            final BinderPage page,
            final BinderPositionComment positionComment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        // The path is read now, and the posted runnable uses the value it had at bind time.
        String thumbPath = page.getThumbnailPath();
        if (TextUtils.isEmpty(thumbPath)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable thumbnail = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(thumbnail),
                            positionComment.getPagePosition(),
                            page.getWidth(),
                            page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });

        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(
                            thumbPath,
                            positionComment.getPagePosition(),
                            page.getWidth(),
                            page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        }

    }

    // Hides the play button and the picture container, and shows the position preview tagged with
    // the feed. positionCommentPreview and picContainer must exist, as they do in the flow reply
    // layout.
    private void bindPositionComment(
            final ViewHolder holder,
            final BinderPage page,
            final BinderPositionComment positionComment,
            final DecoratedFeed feed) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);
        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, positionComment);
    }

    // Reply-row preview. Without a page, the container, the picture and the owner line all hide. A
    // web-link page without a thumbnail shows a fixed icon at wrap size. Other pages are scaled by
    // the reply ratio, in a container at least chat_reply_page_min_size on each side. GIFs follow
    // the same original-loading rule as bindPageThumbnail.
    private void bindFilePreview(
            final ViewHolder holder,
            final BinderFile file,
            BinderPage page,
            boolean showOriginalRes) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
        }
        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }
            holder.pic.setVisibility(View.GONE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");

            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }

        } else {
            // Page type 60 without a thumbnail is shown as a web link icon.
            if (page.getType() == 60
                    && !page.hasThumbnail()) {
                ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.picContainer.setLayoutParams(params);
                holder.pic.setImageResource(R.drawable.weblink);
                holder.pic.setTag(R.id.glide_image_view_tag, "");
                holder.pic.setVisibility(View.VISIBLE);
                // The early return skips sizing and loading.
                return;
            }
            holder.pic.setVisibility(View.VISIBLE);
            float ratio = ImageUtil.getImageRatioForReplyFeedPage(page.getWidth(),
                    page.getHeight());
            int resizeWidth = (int) (page.getWidth() * ratio);
            int resizeHeight = (int) (page.getHeight() * ratio);

            // Zero sizes fall back to the reply-page maximum width and height.
            if (resizeWidth == 0 || resizeHeight == 0) {
                resizeWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                resizeHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                int minSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                // The cast requires picContainer's parent to be a LinearLayout. With a minimum of
                // 80, a 60x120 page gives an 80x120 container.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.picContainer
                        .getLayoutParams();
                params.width = resizeWidth < minSize ? minSize : resizeWidth;
                params.height = resizeHeight < minSize ? minSize : resizeHeight;
                holder.picContainer.setLayoutParams(params);
            }

            Drawable placeholder = BinderPageUtil.createWhiteboardHolder(resizeWidth, resizeHeight);
            if (showOriginalRes && page.isGif()) {
                if (AndroidUtils.isWifiConnected() || page.existOriginalImage()
                        || page.getOriginalResource() == null
                        || page.getOriginalResource().getContentLength() <= (2 * 1024 * 1024)) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, holder.pic, placeholder);
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, resizeWidth, resizeHeight);
            }
        }
    }

    private void bindTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        // Positions beyond dateHeaderFlags are skipped. A flagged row shows its formatted
        // timestamp and an unflagged one hides it.
        if (holder.timestamp != null && position < dateHeaderFlags.size()) {
            if (systemMessageTextColor != 0) {
                holder.timestamp.setTextColor(systemMessageTextColor);
            }
            if (dateHeaderFlags.get(position)) {
                long time = feed.getTimestamp();
                holder.timestamp.setText(DateFormatUtil.formatDate(time));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    // Rich text views get the text and link colours. Other TextViews get only the text colour. Any
    // other view is left alone, as is any colour that is 0.
    private void applyTextColors(DecoratedFeed feed, View view) {
        if (feed == null || view == null) {
            return;
        }

        int textColor = 0;
        int textUrlColor = 0;

        if (feed.isMyself()) {
            textColor = myselfTitleColor;
            textUrlColor = myLinkColor;
        } else {
            textColor = otherTextColor;
            textUrlColor = incomingLinkColor;
        }

        if (view instanceof FlexibleRichTextView) {
            if (textColor != 0) {
                ((FlexibleRichTextView) view).setTextColor(textColor);
            }
            if (textUrlColor != 0) {
                ((FlexibleRichTextView) view).setLinkTextColor(textUrlColor);
            }
        } else if (view instanceof TextView) {
            if (textColor != 0) {
                ((TextView) view).setTextColor(textColor);
            }
        }
    }

    // Type 29 rows. The row shows the content as rich text, the title and the status, and rebuilds
    // one step view per step. It adds an expiry line when an expiry date exists and an attachment
    // count when references exist.
    private void bindTransaction(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderTransaction transaction = originalFeed.getTransaction();
        if (transaction != null) {
            if (holder.flexibleRichTextView != null) {
                holder.flexibleRichTextView.setText(transaction.getContent());
            }
            if (holder.title != null) {
                holder.title.setText(transaction.getTitle());
            }

            if (holder.tranStatus != null) {
                holder.tranStatus.setStatus(transaction.getDisplayStatus());
            }

            if (holder.assignContainer != null) {
                holder.assignContainer.removeAllViews();
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            if (steps != null) {
                // curOrderNum starts at Integer.MIN_VALUE. The same AtomicInteger is passed for
                // every step, together with each step's index and the total count.
                AtomicInteger curOrderNum = new AtomicInteger(Integer.MIN_VALUE);
                int index = 0;
                for (BinderTransaction.Step s : steps) {
                    if (mChatController != null) {
                        BinderFlowUtil.addTransStepView(this.context,
                                holder.assignContainer,
                                mChatController.getOnTransactionButtonClickedListener(),
                                transaction,
                                s,
                                curOrderNum,
                                index,
                                steps.size(),
                                systemMessageTextColor,
                                actorNameTextColor,
                                true);
                    } else {
                        BinderFlowUtil.addTransStepView(this.context,
                                holder.assignContainer,
                                null,
                                transaction,
                                s,
                                curOrderNum,
                                index,
                                steps.size(),
                                systemMessageTextColor,
                                actorNameTextColor,
                                true);
                    }
                    index++;
                }
            }

            // An expiry date of 0 or less hides the expiry line. A past date shows the Expired
            // label instead of the date.
            long expiryDate = transaction.getExpiryDate();

            if (holder.tranExpiryLayout != null) {
                holder.tranExpiryLayout.setVisibility(expiryDate > 0 ? View.VISIBLE : View.GONE);
            }

            if (expiryDate > 0) {
                if (holder.tranExpiryDateTv != null) {
                    holder.tranExpiryDateTv.setText(
                            transaction.isExpired() ?
                                    ApplicationDelegate.getString(R.string.Expired) :
                                    DateFormatUtil.formatDateTime(expiryDate, false));
                }

            }
            // getReferences() must return a non-null list here. An empty list hides the attachment
            // line.
            List<BinderReference> references = transaction.getReferences();
            if (references.size() > 0) {
                holder.tranAttachmentLayout.setVisibility(View.VISIBLE);
                holder.tranAttachmentCountTv.setText(
                        ApplicationDelegate.getQuantityString(R.plurals.x_attachments,
                                references.size(),
                                references.size()));
            } else {
                holder.tranAttachmentLayout.setVisibility(View.GONE);
            }
        }
    }

    // Contact card rows. The name and avatar are hidden first. A card already parsed for this feed
    // is shown directly. Otherwise the resource is downloaded and parsed on the thread pool. The
    // parse task is kept in asyncTaskMap under the downloaded path until it finishes, so cleanup
    // can cancel it.
    private void bindVcfContact(final ViewHolder holder, final DecoratedFeed feed, Context ctx) {

        if (holder.vcfName != null) {
            holder.vcfName.setText("");
            holder.vcfName.setVisibility(View.GONE);
        }

        if(holder.vcfAvatar != null) {
            holder.vcfAvatar.setVisibility(View.GONE);
        }

        if (holder.saveContact != null) {
            holder.saveContact.setTag(feed);
        }

        // A vCard already stored on the feed is shown directly. setVcfInfo stores each parsed
        // vCard there, so a feed is downloaded and parsed at most until one load succeeds while
        // its row still shows it.
        if (feed.getContactVCard() != null) {
            setVcfInfo(holder, feed, feed.getContactVCard());
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }

            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        final BinderResource res = originalFeed.getResource();

        // Download errors and progress are ignored, so the row keeps its hidden name and avatar.
        res.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, final String result) {
                ContactFileLoadTask task = new ContactFileLoadTask(
                        res.getContentLength() > 64000,
                        new ContactFileLoadTask.CallBack() {
                            @Override
                            public void onLoadSuccess(VCard vcard) {
                                // The row may show another feed by now; that feed binds its own card.
                                if (feed.equals(holder.layoutInfoHolder.getTag())) {
                                    setVcfInfo(holder, feed, vcard);
                                }
                                if (asyncTaskMap != null) {
                                    asyncTaskMap.remove(result);
                                }
                            }
                        });
                // THREAD_POOL_EXECUTOR lets several cards parse at the same time instead of
                // queuing on the serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                asyncTaskMap.put(result, task);
            }

            @Override
            public void onError(String requestId, int error, String errorMessage) {

            }

            @Override
            public void onProgressUpdate(String requestId, long current, long max) {

            }
        });
    }

    // On success, stores the card on the feed and on the save button, shows the formatted name,
    // and sets an avatar from the first photo's bytes or from initials of the given and family
    // names, then hides the loader. A null card or any exception sets the feed's mType to 8 on the
    // UI thread and refreshes the list.
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, VCard vcard) {
        if (vcard == null) {
            if (holder.vcfName != null) {
                // View.post runs the change on the UI thread, where notifyDataSetChanged must be
                // called.
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }

            return;
        }
        try {
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, vcard);
            }
            // Saving the card on the feed means a later bind of the same feed skips the download.
            feed.setContactVCard(vcard);

            String name = "";
            String firstName = "";
            String lastName = "";
            FormattedName fName = vcard.getFormattedName();
            if (fName != null) {
                name = fName.getValue();
            }

            StructuredName sName = vcard.getStructuredName();
            if (sName != null) {
                firstName = sName.getGiven();
                lastName = sName.getFamily();
            }

            // Only the first photo is used. Without photos, the avatar shows initials.
            List<Photo> photos = vcard.getPhotos();
            if (photos != null && !photos.isEmpty()) {
                byte[] imageByte = photos.get(0).getData();
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setImageByte(imageByte,
                            UserNameUtil.getInitials(firstName, lastName));
                }
            } else {
                if (holder.vcfAvatar != null) {
                    holder.vcfAvatar.setVisibility(View.VISIBLE);
                    holder.vcfAvatar.setAvatarPicture(null,
                            UserNameUtil.getInitials(firstName, lastName));
                }
            }
            if (holder.vcfName != null) {
                holder.vcfName.setText(name);
                holder.vcfName.setVisibility(View.VISIBLE);
            }

            if (holder.pbLoading != null) {
                holder.pbLoading.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            if (holder.vcfName != null) {
                holder.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    // Shows the bookmark icon for favourite feeds, tinted by side when configured. The cast
    // requires the view to be a BrandingStateImageView.
    private void applyFavoriteIcon(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        int textColor = 0;

        if (feed.isMyself()) {
            textColor = myselfTitleColor;
        } else {
            textColor = otherTextColor;
        }

        if (holder.favorite != null) {
            holder.favorite.setVisibility(feed.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
            if (textColor != 0) {
                ((BrandingStateImageView) holder.favorite).setDefaultColor(textColor);
            }
        }
    }

    // Inflates the "to" or "from" layout for the feed's display type and finds its child views
    // into a new ViewHolder. It wires this adapter as click and long-click listener on the
    // tappable parts and applies the colours that depend only on the sender side. It stores the
    // bubble background. Values that depend on the item are set later by bindView.
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View view = null;
        DecoratedFeed feed = getItem(position);

        ViewHolder holder = new ViewHolder();

        GradientDrawable background = null;
        // Every case must assign view, because it is tagged unconditionally after the switch.
        switch (feed.getFeedType()) {

            /************************* Voice feeds *************************/
            case 0:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.contentContainer = (LinearLayout) view.findViewById(R.id.layout_audio_content);
                holder.contentContainer.setOnClickListener(this);
                holder.contentContainer.setOnLongClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                background = (GradientDrawable) view.findViewById(R.id.layout_audio_content).getBackground();
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                applyVoiceTimerColor(feed, holder.voiceCommentHolder);
                break;

            /************************* You talked feeds *************************/
            case 1:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }
                holder.pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                // Caps the rich text at chat_message_max_width pixels.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                initBaseViews(holder, view);
                holder.contentContainer = (LinearLayout) view.findViewById(R.id.layout_talk_content);
                holder.contentContainer.setOnClickListener(this);
                holder.contentContainer.setOnLongClickListener(this);
                background = (GradientDrawable) holder.contentContainer.getBackground();
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                // MX button clicks read the feed from the view's tag at click time, so they follow
                // whatever feed the row currently shows.
                FlexibleRichTextView.OnViewClickListener talkOnViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View v) {
                        DecoratedFeed curFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.listener != null && curFeed != null) {
                            ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, curFeed, v, 0);
                        }
                    }

                    // Root ViewClick...
                    @Override
                    public void onRootViewClick(View v) {

                    }

                    // Attachment Click...
                    @Override
                    public void onAttClick(final Attachment att) {

                    }

                    // Img Click...
                    @Override
                    public void onImgClick(final ImageView iv) {
                        UIDevice.tapOnBBCodeImage(ChatListViewAdapter.this.getContext(), iv);
                    }

                    // Quote Button Click...
                    @Override
                    public void onQuoteButtonClick(View v, boolean isChecked) {}

                    @Override
                    public boolean onRootViewLongClick(View v) {
                        // Long taps on the rich text report CONTAINER_LONG and consume the event.
                        if (ChatListViewAdapter.this.listener != null) {
                            ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(talkOnViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyTextColors(feed, holder.flexibleRichTextView);
                initFeedViews(feed, holder, view);
                break;
            /*********************** End You talked feeds ***********************/


            /************************* You add to Flow feeds *************************/
            case 2:
            // Four display types share the flow reply layout. Every view that bindPageComment,
            // bindFeed, bindTodoComment and bindTransactionFeed use without null checks is found
            // here.
            case 24:
            case 25:
            case 31:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pbSendingTo = (ProgressBar) view.findViewById(R.id.pb_sending1);
                holder.pic = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);

                holder.replyTitle = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.reKeyTitle = (TextView) view.findViewById(R.id.tv_re);
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.objectOwner = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.audioContainer = (LinearLayout) view.findViewById(R.id.layout_audio);
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.attachmentDeleteTv = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);

                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_reply_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);
                initBaseViews(holder, view);
                // Reply colours depend only on the sender side, which the view type fixes, so they
                // are set once at inflation.
                applyReplyColors(feed, holder);
                background = (GradientDrawable) view.findViewById(R.id.layout_reply_container).getBackground();
                break;
            /********************** End You add to Flow feeds ************************/


            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows use one layout for both sides and have no bubble.
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applySystemMessageTextColor(feed, holder);
                break;


            // Types 5, 8 and 12 share the picture layout. Its play button, cancel button and
            // progress bars are all wired here.
            case 5:
            case 8:
            case 12:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
                holder.pbUploading = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                holder.pageIndicator = (ImageView) view.findViewById(R.id.iv_page_indicator);
                if (holder.cancelButton != null)
                    holder.cancelButton.setOnClickListener(this);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // The page count is drawn at 60% opacity over the preview.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initBaseViews(holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                initFeedViews(feed, holder, view);
                applyPageCountColor(feed, holder);
                break;

            /************************* You add Annotation feeds *************************/
            case 6:
                // Annotation rows have a clickable title, but the picture gets no listener.
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.title = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.title.setOnClickListener(this);

                holder.picContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_annotation_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                initBaseViews(holder, view);
                applyTextColors(feed, holder.title);
                background = (GradientDrawable) view.findViewById(R.id.layout_annotation_container).getBackground();
                break;
            /************************* End Annotation feeds *************************/

            /************************* You add Book Mark feeds *************************/
            case 7:
                // Bookmark rows have title, abstract and URL views, all read by setFeedWebLink
                // without null checks.
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);

                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.title = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.subtext = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.weblinkUrl = (TextView) view.findViewById(R.id.tv_weblink_url);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                applyTitleColors(feed, holder);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                break;

            /************************* You add Meet Video feed *************************/
            case 9:
                // Meet rows hold every meet part that setFeedMeet toggles. The join button and the
                // play block both report to onClick.
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }

                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_meet_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.title = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.subtext = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.meetRepeat = (TextView) view.findViewById(R.id.tv_repeat);
                holder.meetScheduledTime = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.joinContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.picSmall = (ImageView) view.findViewById(R.id.miv_indicator);
                holder.playContainer = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.playContainer.setOnClickListener(this);

                holder.meetSubInfoContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.meetRecordTv = (TextView) view.findViewById(R.id.tv_record_title);
                holder.meetRecordingIndicator = (ImageView) view.findViewById(R.id.meet_recording_indicator);
                holder.meetRecordPlayBtn = (ImageView) view.findViewById(R.id.meet_recording_play);
                holder.meetCancelInfo = (TextView) view.findViewById(R.id.tv_meet_cancel_info);
                holder.space = (Space) view.findViewById(R.id.space);
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_meet_container).getBackground();
                break;

            /************************* You add Email feed *************************/
            case 10:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_email);
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pic.setOnClickListener(this);
                holder.pic.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) view.findViewById(R.id.email_indicator);

                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                // The email layout has one divider, shown only while attachments are listed.
                holder.dividers = new View[1];
                holder.dividers[0] = view.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                break;

            case 11:
            case 27:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                holder.todoContainer = (LinearLayout) view.findViewById(R.id.layout_todo_container);
                if (holder.todoContainer != null) {
                    holder.todoContainer.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_todo_container).getBackground();
                break;

            case 13:
                // Type 13 is a bare ProgressBar built from the context passed in. It has no holder
                // fields and no background.
                view = new ProgressBar(context);
                break;

            case DecoratedFeed.TYPE_BEGINNING:

                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);

                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                // Taps on "add members", "add a service", the binder's address and the description go to this
                // adapter's onClick.
                holder.tvAddMembers.setOnClickListener(this);
                view.findViewById(R.id.tv_add_service).setOnClickListener(this);
                view.findViewById(R.id.tv_email_to_binder).setOnClickListener(this);
                holder.tvDescription.setOnClickListener(this);

                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;


            // Position comment rows also find reply avatars and indicators through initFeedViews.
            case 15:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
                holder.replyComment = (TextView) view.findViewById(R.id.tv_comment);
                holder.positionCommentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.positionCommentPreview.setOnClickListener(this);
                holder.positionCommentPreview.setOnLongClickListener(this);

                holder.replyAvatarContainer = (LinearLayout) view.findViewById(R.id.layout_reply_avatar_container);
                holder.avatarContainer = (FrameLayout) view.findViewById(R.id.layout_feed_avatar_container);
                holder.replyCount = (TextView) view.findViewById(R.id.tv_feed_reply_count);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_reply_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                applyReplyCommentColor(feed, holder);
                background = (GradientDrawable) view.findViewById(R.id.layout_reply_container).getBackground();

                break;


            // The unread line has no holder fields and no bubble.
            case DecoratedFeed.TYPE_UNREAD_LINE:
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;

            // Pin rows wire the all-pinned link and the container to onClick. Both are tagged in
            // setFeedPin.
            case 17:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                holder.tvAllPinnedItems = (TextView) view.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);

                holder.tvPinTitle = (TextView) view.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) view.findViewById(R.id.tv_pin_subtitle);
                holder.tvPinContent = (TextView) view.findViewById(R.id.tv_pin_content);
                holder.pinContainer = (LinearLayout) view.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);

                //For pin audio message
                holder.pinAudioContainer = (ViewGroup) view.findViewById(R.id.layout_audio_content);
                // For pin pic message
                holder.pinPicContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                // pic here is the pin picture view, which setFeedPin uses for the thumbnail.
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                // text here is the pin audio timer label, so bindView's tagging of holder.text
                // covers it.
                holder.text = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                initBaseViews(holder, view);
                break;

            // Type 18 info rows have sides and a bubble, unlike the plain info layout.
            case 18:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                initBaseViews(holder, view);
                applyTextColors(feed, holder.text);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                break;

            // Call rows bind only their text view.
            case 19:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                initBaseViews(holder, view);
                applyUnusedColors(feed, holder);
                background = (GradientDrawable) view.findViewById(R.id.layout_call_info_container).getBackground();
                break;

            // Signature status (22) and note updates (26) share the sign layout, whose title both
            // binders write.
            case 22:
            case 26:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_sign_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                applyTextColors(feed, holder.title);
                background = (GradientDrawable) view.findViewById(R.id.layout_sign_container).getBackground();
                break;

            // Contact rows have the save button and loader that bindVcfContact and setVcfInfo use.
            case 28:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.vcfAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.vcfName = (TextView) view.findViewById(R.id.vcf_name);
                holder.saveContact = (TextView) view.findViewById(R.id.tv_save);
                if (holder.saveContact != null) {
                    holder.saveContact.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.pbLoading = (ProgressBar) view.findViewById(R.id.progress);
                initBaseViews(holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                initFeedViews(feed, holder, view);
                break;

            // Transaction rows have a rich text content view, a status view, an expiry line, an
            // attachment line and a step container.
            case 29:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                }
                holder.tranStatus = (TransactionStatusView) view.findViewById(R.id.tran_status);
                holder.tranExpiryLayout = (LinearLayout) view.findViewById(R.id.layout_expiry_date);
                holder.tranExpiryDateTv = (TextView) view.findViewById(R.id.tv_expiry_date);
                holder.tranAttachmentLayout = (RelativeLayout) view.findViewById(R.id.layout_attachment);
                holder.tranAttachmentCountTv = (TextView) view.findViewById(R.id.tv_attachment_count);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                // All cases of a switch share one block scope, so this listener needs a name other
                // than talkOnViewClickListener of case 1, as does any new local added to a later
                // case.
                FlexibleRichTextView.OnViewClickListener transactionOnViewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View v) {
                        DecoratedFeed curFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (ChatListViewAdapter.this.listener != null && curFeed != null) {
                            ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.MXBUTTON, curFeed, v, 0);
                        }
                    }

                    // Root ViewClick...
                    @Override
                    public void onRootViewClick(View v) {
                        // Root taps are ignored until the feed's progress is done, and are then
                        // reported as FLOW.
                        DecoratedFeed curFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        if (curFeed != null && !curFeed.isProgressDone() ) {
                            return;
                        }
                        ChatListViewAdapterNotificationType type = ChatListViewAdapterNotificationType.FLOW;
                        if (ChatListViewAdapter.this.listener != null && curFeed != null && type != null) {
                            ChatListViewAdapter.this.listener.onItemClick(type, curFeed, v, null);
                        }
                    }

                    // Attachment Click...
                    @Override
                    public void onAttClick(final Attachment att) {
                    }

                    // Img Click...
                    @Override
                    public void onImgClick(final ImageView iv) {
                        UIDevice.tapOnBBCodeImage(ChatListViewAdapter.this.getContext(), iv);
                    }

                    // Quote Button Click...
                    @Override
                    public void onQuoteButtonClick(View v, boolean isChecked) { }

                    @Override
                    public boolean onRootViewLongClick(View v) {
                        if (ChatListViewAdapter.this.listener != null) {
                            ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        return true;
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(transactionOnViewClickListener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyTextColors(feed, holder.flexibleRichTextView);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.assignContainer = (LinearLayout) view.findViewById(R.id.layout_assign);
                // layoutInfoHolder was found above, so its background becomes this row's bubble.
                background = (GradientDrawable) holder.layoutInfoHolder.getBackground();
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                break;

            // The layout depends on the meet kind, matching getItemViewType, which maps type 30 by
            // isUcMeetFeed.
            case 30:
                if (isUcMeetFeed(feed)) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                }
                else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.missedCallContainer = view.findViewById(R.id.layout_missed_call);
                holder.missedCallText = (TextView) view.findViewById(R.id.tv_missed_call);
                initBaseViews(holder, view);
                break;

            // Unknown display types get the "other" layout, which bindView fills through
            // showUnsupportedMessage.
            default:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.flexibleRichTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                initBaseViews(holder, view);
                // Only layouts that have an update label get an underlined link that opens the
                // store page for this app's package.
                holder.updateLatestVersion = (BrandingTextView) view.findViewById(R.id.tv_update_version_content);
                if (holder.updateLatestVersion != null) {
                    holder.updateLatestVersion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.updateLatestVersion.getPaint().setAntiAlias(true);
                    holder.updateLatestVersion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.goToMarket(ApplicationDelegate.getContext(), ApplicationDelegate.getPackageName());
                        }
                    });
                }
                holder.contentContainer = (LinearLayout) view.findViewById(R.id.layout_other_content);
                holder.contentContainer.setOnClickListener(this);
                holder.contentContainer.setOnLongClickListener(this);
                background = (GradientDrawable) holder.contentContainer.getBackground();
                initBaseViews(holder, view);
                break;

        }

        // The bubble background is stored under tag_key_1 and the holder under tag_key_2 on the
        // row's root view. The background stays null for rows that never assign it: types 3, 20,
        // 21, 23, 13, 14, 16, 17 and 30.
        // Each row gets its own copy of the bubble's state, so colouring one bubble leaves the others.
        view.setTag(R.id.tag_key_1, background == null ? null : background.mutate());
        view.setTag(R.id.tag_key_2, holder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    // One instance per inflated row, stored under tag_key_2 and reused on every rebind of that
    // row.
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public LinearLayout replyAvatarContainer;
        public FrameLayout avatarContainer;
        //for feed content
        public ImageView priorityIv;
        public ImageView dueDateIv;
        public ImageView assignIv;
        public ImageView checklistIv;
        public BrandingStateImageView todoIndicator;
        public BrandingStateImageView emailIndicator;

        public NameAndTimeTextView mNameAndTimeTextView;
        public TextView title;
        public TextView subtext;
        public TextView timestamp;
        public ImageView pic;
        public ImageView share;
        public ImageView note;
        public TextView text;
        public TextView tvMediaLen;
        public ProgressBar pbLoading;
        public TextView replyTitle;
        public TextView reKeyTitle;
        public PositionCommentPreview positionCommentPreview;
        public TextView objectOwner;
        public TextView attachmentName;
        public BrandingStateImageView attachmentIndicator;
        public TextView replyCount;
        public TextView replyComment;

        public TextView tvAddMembers;
        public TextView tvMembersCount;
        public TextView tvBinderTopic;
        public TextView tvDescription;
        public View lineView;

        public ViewGroup itemView;
        public LinearLayout audioContainer;
        public BrandingStateButton actionButton;
        public LinearLayout pinContainer;
        public TextView tvPinTitle;

        public TextView tvPinSubtitle;

        public TextView tvPinContent;
        public ViewGroup pinAudioContainer;
        public ViewGroup pinPicContainer;
        public ImageView playButton;
        public ImageView pageIndicator;
        public View reContainer;

        public ViewGroup joinContainer;
        public BrandingStateImageView todoCheckbox;
        public TextView todoTitle;
        public LinearLayout todoContainer;
        public TextView tvAllPinnedItems;
        public TextView attachmentDeleteTv;
        public ViewGroup playContainer;
        public ViewGroup meetContainer;
        public ViewGroup meetSubInfoContainer;
        public TextView meetScheduledTime;
        public ImageView meetRecordPlayBtn;
        public TextView meetRecordTv;
        public ImageView meetRecordingIndicator;
        public TextView meetRepeat;
        public ViewGroup picContainer;
        public TextView weblinkUrl;
        public MXAvatarImageView vcfAvatar;
        public TextView vcfName;
        public TextView saveContact;
        public Space space;
        public TextView extraInfo1;

        public TextView meetCancelInfo;
        public FlexibleRichTextView flexibleRichTextView;
        public ViewGroup attachmentContainer;
        public View[] dividers;
        public LinearLayout assignContainer;
        public ImageView ivPlay;
        public ProgressBar pbAudioProgress;
        public ViewGroup layoutInfoHolder;
        public ImageView ivReadStatus;
        public ProgressBar pbSending;
        public ProgressBar pbUploading;

        public TextView pageCountTv;
        public ImageView cancelButton;
        public ImageView picSmall;
        public View missedCallContainer;
        public TextView missedCallText;
        public ImageView favorite;
        public VoiceFeedHolder voiceCommentHolder;
        public ProgressBar pbSendingTo;
        public TransactionStatusView tranStatus;
        public LinearLayout tranExpiryLayout;
        public TextView tranExpiryDateTv;
        public RelativeLayout tranAttachmentLayout;
        public TextView tranAttachmentCountTv;
        public ViewGroup contentContainer;
        public BrandingTextView updateLatestVersion;

        /**
         * Passes the picture and avatar views to ImageRecycler.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    // Finds the views common to most layouts: the avatar, with a white border of width 2 and click
    // handlers, the date stamp, the name-and-time label, the read status and the bookmark. A
    // second call on the same view finds the same views and sets the same listeners again.
    private void initBaseViews(ViewHolder holder, View convertView) {
        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }
        holder.timestamp = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
        holder.mNameAndTimeTextView = (NameAndTimeTextView) convertView.findViewById(R.id.tv_actor_name);
        holder.ivReadStatus = (ImageView) convertView.findViewById(R.id.iv_read_status);
        if (holder.ivReadStatus != null) {
            holder.ivReadStatus.setOnClickListener(this);
        }
        holder.favorite = (ImageView) convertView.findViewById(R.id.iv_chat_bookmark);
    }


    // Finds the reply avatars, reply count and indicator icons, then applies the side's colour
    // filter to them right away.
    private void initFeedViews(DecoratedFeed feed, ViewHolder holder, View convertView) {
        holder.replyAvatarContainer = (LinearLayout) convertView.findViewById(R.id.layout_reply_avatar_container);

        holder.avatarContainer = (FrameLayout) convertView.findViewById(R.id.layout_feed_avatar_container);
        holder.replyCount = (TextView) convertView.findViewById(R.id.tv_feed_reply_count);

        holder.priorityIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        holder.assignIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIv = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        holder.todoIndicator = (BrandingStateImageView) convertView.findViewById(R.id.iv_chat_todo_indicator);
        if (holder.replyCount != null) {
            holder.replyCount.setOnClickListener(this);
        }
        applyColorFilters(feed, holder);
    }

    // Maps the tapped view's id to a notification. Views whose tag is not a DecoratedFeed are
    // ignored, so every listened view needs its tag set in bindView. Cancel works while uploading;
    // every other tap waits until the feed's progress is done. Some branches call the listener
    // directly and return; the rest set a type and share the final call, which passes null as the
    // extra.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        DecoratedFeed item = null;
        Object tag = v.getTag();
        if (tag instanceof DecoratedFeed) {
            item = (DecoratedFeed) v.getTag();
        } else {
            return;
        }

        // Cancel is checked before the progress gate, so it works during an upload.
        if (id == R.id.iv_cancel) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.CANCEL_UPLOADING, item, v, v.getTag());
            }
            return;
        }

        // Don't allow to click on the item if the progressbar is not done.
        if (item != null && !item.isProgressDone()) {
            return;
        }

        ChatListViewAdapterNotificationType type = null;

        if (id == R.id.iv_play_btn) {
            type = ChatListViewAdapterNotificationType.AUDIO;
        } else if (id == R.id.iv_pic_src ||
                id == R.id.iv_video_src ||
                id == R.id.layout_sign_container ||
                id == R.id.tv_file_name ||
                id == R.id.layout_annotation_container) {

            // Server type 250 preview taps do nothing.
            if (item.getOriginalFeed().getType() == 250) {
                return;
            }

            // Signature rows report SIGN; all others, including bookmarks, report PAGE.
            if (item.getFeedType() == 22) {
                type = ChatListViewAdapterNotificationType.SIGN;
            } else {
                if (item.getFeedType() == 7) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                } else {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            }
        } else if (id == R.id.layout_info_container) {

            if (item.getOriginalFeed().getType() == 250) {
                return;
            }

            if (item.getOriginalFeed().isTodoFeed()) {
                BinderTodo todo = item.getOriginalFeed().getTodo();
                if (listener != null && todo != null) {
                    listener.onItemClick(ChatListViewAdapterNotificationType.TODO, item, v, todo);
                }
            } else if (item.getFeedType() == 7) {
                type = ChatListViewAdapterNotificationType.PAGE;
            } else if (item.getFeedType() == 28) {
                type = ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS;
            } else {
                if (item.getFeedType() == 29) {
                    type = ChatListViewAdapterNotificationType.FLOW;
                } else {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            }
        } else if (id == R.id.avatar) {
            type = ChatListViewAdapterNotificationType.AVATAR;
        } else if (id == R.id.layout_todo_container) {
            if (item == null || item.isDeleted()) {
                return;
            }

            int feedType = item.getOriginalFeedType();
            EntityBase entity;
            // flow-related feed types open the flow, all others the todo
            if (feedType == 740 || feedType == 624 ||
                    feedType == 625 ||
                    feedType == 626 || feedType == 627 ||
                    feedType == 656 || feedType == 652 || feedType == 650 ||
                    feedType == 657 || feedType == 651 || feedType == 780 || feedType == 781) {
                entity = item.getOriginalFeed().getFlow();
            } else {
                entity = item.getOriginalFeed().getTodo();
            }

            if (listener != null && entity != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.TODO, item, v, entity);
            }
            return;
        } else if (id == R.id.tv_add_members) {
            // Adding members sends no feed.
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, v, null);
            }
            return;
        } else if (id == R.id.tv_add_service) {
            type = ChatListViewAdapterNotificationType.BEGINNING_ADD_SERVICE;
        } else if (id == R.id.tv_email_to_binder) {
            type = ChatListViewAdapterNotificationType.BEGINNING_EMAIL_TO_BINDER;
        } else if (id == R.id.tv_description) {
            // The editor starts from the binder's own description.
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_EDIT, item, v,
                        item.getOriginalFeed().getBinderObject().getDescription());
            }
            return;
        } else if (id == R.id.btn_action) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, item, v, v.getTag());
            }
            return;
        } else if (id == R.id.btn_play_layout) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING, item, v, v.getTag());
            }
            return;
        } else if (id == R.id.tv_all_pinned_items) {
            if (item == null || item.isDeleted()) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
            }
            return;
        } else if (id == R.id.layout_pin_container) {
            BinderFeed binderFeed = item.getOriginalFeed();
            if(binderFeed!=null)
            {
                int contentType = binderFeed.getPinnedFeedContentType();
                if (contentType == 200) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            }
        } else if (id == R.id.iv_video_play_btn) {
            // The play button stored the page and picture under these keys in bindPageThumbnail or
            // bindFilePreview. For a GIF the original loads in place and the button hides.
            // Anything else reports VIDEO.
            BinderPage page = (BinderPage)v.getTag(R.id.tag_key_1);
            ImageView pic = (ImageView)v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, pic);
                v.setVisibility(View.GONE);
                return;
            } else {
                type = ChatListViewAdapterNotificationType.VIDEO;
            }
        } else if (id == R.id.tv_reply_title ||
                id == R.id.tv_annotation_title ||
                id == R.id.tv_feed_reply_count ||
                id == R.id.layout_reply_container ||
                id == R.id.iv_position_base ||
                id == R.id.iv_position_reply) {

            if (item.getOriginalFeed().isTodoFeed()) {
                BinderTodo todo = item.getOriginalFeed().getTodo();
                if (listener != null && todo != null) {
                    listener.onItemClick(ChatListViewAdapterNotificationType.TODO, item, v, todo);
                }
            } else {
                type = ChatListViewAdapterNotificationType.FLOW;
            }
        } else if (id == R.id.layout_meet_container) {
            // Meet details open only when the feature flag is on and the meet is not deleted.
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_feed_detail)) {
                return;
            }

            if (item != null && item.getOriginalFeed().isMeetDeleted()) {
                return;
            }
            type = ChatListViewAdapterNotificationType.FLOW;
        }
        else if (id == R.id.layout_flow_attachment) {
            BinderFeed feed = item.getOriginalFeed();
            if (feed.getType() == 606) {
                if (!feed.getTodoReference().isDeleted()) {
                    type = ChatListViewAdapterNotificationType.TODO_ATTACHMENT;
                }
            } else {
                if (!feed.getFlowReference().isDeleted()) {
                    type = ChatListViewAdapterNotificationType.FLOW_ATTACHMENT;
                }
            }
        }
        else if(id == R.id.iv_reply_base_object_pic_src){
            type = ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE;
        }
        else if (id == R.id.iv_read_status) {
            // Read status opens the read receipts screen. It passes a copy of the feed, wrapped by
            // Parceler, under the key "BinderFeedVO".
            DecoratedFeed feed = (DecoratedFeed) v.getTag();
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed.getOriginalFeed());

            Bundle args = new Bundle();
            args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
            UIDevice.showAdaptiveUI(getContext(),
                    Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST),
                    ReadReceiptsDetailFragment.class.getName(), args);
            return;
        } else if (id == R.id.tv_save) {
            type = ChatListViewAdapterNotificationType.SAVE_CONTACT;
        } else if (id == R.id.layout_missed_call) {
            type = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
        }

        if (listener != null && item != null && type != null) {
            listener.onItemClick(type, item, v, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // The tag is cast directly, so every view with this listener must carry a DecoratedFeed or
        // a null tag.
        DecoratedFeed item = (DecoratedFeed) v.getTag();
        if (id == R.id.avatar) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, item, v, null);
            }
        } else if (id == R.id.layout_todo_container) {
            // Type 603 long presses are consumed without a callback.
            if (item.getOriginalFeed().getType() == 603) {
                return true;
            }
            BinderTodo todo = item.getOriginalFeed().getTodo();
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.TODO_LONG, null, v, todo);
            }
        } else if (id == R.id.layout_info_container ||
                id == R.id.layout_talk_content ||
                id == R.id.tv_talk_content_flex ||
                id == R.id.layout_audio_content ||
                id == R.id.layout_reply_container ||
                id == R.id.layout_meet_container ||
                id == R.id.layout_reply_container ||
                id == R.id.tv_reply_title ||
                id == R.id.iv_reply_base_object_pic_src ||
                id == R.id.iv_position_base ||
                id == R.id.iv_pic_src ||
                id == R.id.layout_flow_attachment ||
                id == R.id.layout_sign_container ||
                id == R.id.iv_position_reply ||
                id == R.id.layout_annotation_container) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, item, v, null);
            }
        }

        return true;
    }

    // Finds the item by reference identity, not equals, and returns the item after it. The last
    // item or an unknown feed gives null. The search takes time linear in the item count.
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        for (int i = 0; i < getCount(); i++) {
            if (feed == getItem(i)) {
                if (i == getCount() - 1) {
                    return null;
                }
                return getItem(i + 1);
            }
        }
        return null;
    }

    // Rebuilds the attachment rows from scratch on each bind and marks the feed as showing
    // attachments.
    private void showAttachments(final DecoratedFeed feed, final ViewHolder holder) {
        if (feed == null) {
            return;
        }

        final List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();

        if (resList != null && resList.size() > 0) {
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < resList.size(); i++) {
                addAttachmentView(holder.attachmentContainer, resList.get(i), feed,i);
            }
            if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
                holder.dividers[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearAttachments(final ViewHolder holder) {
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }

        if (holder != null && holder.dividers != null && holder.dividers.length > 0) {
            holder.dividers[0].setVisibility(View.GONE);
        }
    }

    // Inflates one attachment row for the sender side. Its name opens the attachment at the given
    // index and its share icon shares it. The share icon is hidden when branding or the chat
    // config disallows sharing.
    private void addAttachmentView(ViewGroup container, final BinderResource resource, final DecoratedFeed feed,final int index) {
        View view;
        if (feed.isMyself()) {
            view = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            view = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }

        if (view != null) {
            TextView name = (TextView) view.findViewById(R.id.tv_attachment_name);
            if (name != null) {
                name.setText(resource.getName());

                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchItemClick(feed, index);
                    }
                });
            }

            ImageView share = (ImageView) view.findViewById(R.id.iv_attachment_share);
            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAttachment(feed, index);
                    }
                });

                // Branding decides first, and a present chat config can only narrow it further.
                boolean showShareAttachment = Branding.getInstance().hasShareOption();

                // the chat config can further restrict sharing
                if (chatConfig != null) {
                    showShareAttachment = showShareAttachment && chatConfig.isShareFileEnabled();
                }


                if (!showShareAttachment) {
                    share.setVisibility(View.GONE);
                }
            }

            container.addView(view);
            // Each added row also triggers notifyDataSetChanged, which recomputes the bubble
            // colours.
            notifyDataSetChanged();
        }
    }

    public enum ChatListViewAdapterNotificationType {
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        PAGE, EDIT_PAGE, EMAIL_RESOURCE,EMAIL_RESOURCE_SHARE, TODO,
        TODO_ACTIVITIES, NOTE, TODO_LONG, CONTAINER_LONG,
        BEGINNING_EDIT, BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE, BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING, JOIN_MEET, ALL_PINNED_ITEMS, CANCEL_UPLOADING, MXBUTTON, SIGN, FLOW, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE, SAVE_CONTACT, SHOW_CONTACT_DETAILS, INITIATE_AUDIO_CALL
    }

    // Reports EMAIL_RESOURCE_SHARE with the attachment index and no view.
    private void shareAttachment(DecoratedFeed item, Integer index) {
        if (listener != null && item != null) {
            listener.onItemClick(
                    ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, item, null, index);
        }
    }


    // Reports EMAIL_RESOURCE with the attachment index and no view.
    private void dispatchItemClick(DecoratedFeed feed, Integer position) {
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, position);
        }
    }

    // CHAT filters with the marker string "chat", which isMatched recognises. NONE filters with an
    // empty string, which matches everything.
    public void filter(ChatListViewAdapter.FilterType filterType) {
        switch (filterType) {
            case CHAT:
                super.filter("chat");
                break;

            case NONE:
            default:
                super.filter("");
                break;
        }
    }

    // Only the exact "chat" marker filters; any other prefix string keeps every feed.
    @Override
    public boolean isMatched(DecoratedFeed object, String prefixString) {
        if (prefixString.equals("chat")) {
            return object.isChatFeed();
        } else {
            return true;
        }
    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {

        return null;
    }

    /**
     * Returns false only when the next item has the same actor, is not of type 20, 21, 3 or 30,
     * and its date header flag is false. The last item is always the last in its group.
     * dateHeaderFlags must hold an entry for every position.
     */
    private boolean isLastInGroup(int position) {
        // If the next row is an info row (3, 20, 21) or type 30, this row ends its group. Two
        // messages from one sender with no date header at the second are grouped, so the first
        // returns false.
        if (position < this.getCount() - 1) {
            BinderFeed baseFeed = getItem(position + 1).getOriginalFeed();
            BinderFeed currentFeed = getItem(position).getOriginalFeed();
            int feedType = getItem(position + 1).getFeedType();

            // getActor() is dereferenced on both feeds, so grouped rows need actors.
            if (feedType == 20 || feedType == 21
                    || feedType == 3 || feedType == 30) {
                return true;
            } else if (TextUtils.equals(baseFeed.getActor().getUserId(), currentFeed.getActor().getUserId())) {
                if (!dateHeaderFlags.get(position + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFirstInGroup(int position) {
        // Returns true for any position outside the range checked here. Otherwise this mirrors
        // isLastInGroup, but it reads the date header flag of this item, not of its neighbour.
        if (position > 0 && position < this.getCount()) {
            BinderFeed baseFeed = getItem(position - 1).getOriginalFeed();
            BinderFeed currentFeed = getItem(position).getOriginalFeed();
            int feedType = getItem(position - 1).getFeedType();
            if (feedType == 20 || feedType == 21
                    || feedType == 3 || feedType == 30) {
                return true;
            } else if (TextUtils.equals(baseFeed.getActor().getUserId(), currentFeed.getActor().getUserId())) {
                if (!dateHeaderFlags.get(position)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Recycles the held bitmaps, cancels every pending contact parse task and drops the task map,
    // then clears the icon caches. asyncTaskMap is null afterwards, so contact rows must not be
    // bound after cleanup.
    public void cleanup() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }

        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        if (cachedBitmap3 != null) {
            cachedBitmap3.recycle();
            cachedBitmap3 = null;
        }

        if (cachedBitmap4 != null) {
            cachedBitmap4.recycle();
            cachedBitmap4 = null;
        }

        // cancel(true) may interrupt a running parse; a cancelled task does not deliver its
        // result.
        if (asyncTaskMap != null && !asyncTaskMap.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : asyncTaskMap.entrySet()) {
                AsyncTask task = entry.getValue();
                task.cancel(true);
            }
            asyncTaskMap = null;
        }

        quoteIconDrawable = null;
        fileIconDrawable = null;
        meetIconDrawable = null;
        todoIconDrawable = null;
        transactionIconDrawable = null;
    }

    // Picks a tint by display type and sender side. System rows use systemMessageTextColor, quotes
    // on reply rows the action colour, and everything else the info colour. It then loads or
    // reuses the icon: untinted icons are cached per kind, and tinted ones are always fresh, so a
    // tint never reaches the cache.
    private ImageSpan createTypeIconSpan(DecoratedFeed feed, FeedKind type) {
        int color = 0;
        switch (feed.getFeedType()) {
            case 2:
            case 24:
            case 25:
                if (type == FeedKind.QUOTE) {
                    color = (feed.isMyself()) ? myselfActionColor : otherActionColor;
                } else {
                    color = (feed.isMyself()) ? myselfInfoColor : otherInfoColor;
                }
                break;

            case 3:
            case 20:
            case 21:
            case 23:
                // systemMessageTextColor is used as the tint for these feed types; 0 leaves the
                // icon untinted.
                color = systemMessageTextColor;
                break;

            case 9:
                color = (feed.isMyself()) ? myselfInfoColor : otherInfoColor;
                break;
            case 11:
            case 27:
                color = (feed.isMyself()) ? myselfInfoColor : otherInfoColor;
                break;
            case 22:
            case 26:
            case 29:
                color = (feed.isMyself()) ? myselfInfoColor : otherInfoColor;
                break;
            default:
                color = (feed.isMyself()) ? myselfInfoColor : otherInfoColor;
                break;
        }

        int align = DynamicDrawableSpan.ALIGN_BASELINE;
        BitmapDrawable bitmapDrawable = null;
        // Quotes align to the bottom of the line; every other kind keeps the baseline alignment
        // set above.
        switch (type) {
            case QUOTE:
                if (color == 0 && quoteIconDrawable != null) {
                    // use cached version because we DO NOT modify color of this icon
                    bitmapDrawable = quoteIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_quote_badge);
                    quoteIconDrawable = color == 0 ? bitmapDrawable : quoteIconDrawable;
                }
                align = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;
            case FILE:
                BinderFeed originalFeed = feed.getOriginalFeed();
                SignatureFile signatureFile = originalFeed.getSignatureFile();
                // A signing by others that has completed uses a fresh file icon with the branding
                // tint. If a config colour is also set, it replaces that filter below.
                if (originalFeed.getType() == 1200
                        && (signatureFile != null && signatureFile.getSignStatus() == 30
                        && !originalFeed.isSelfSigned())) {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_file);
                    bitmapDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else if (color == 0 && fileIconDrawable != null) {
                    bitmapDrawable = fileIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_file);
                    fileIconDrawable = color == 0 ? bitmapDrawable : fileIconDrawable;
                }
                break;
            case MEET:
                if (color == 0 && meetIconDrawable != null) {
                    bitmapDrawable = meetIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_meet);
                    meetIconDrawable = color == 0 ? bitmapDrawable : meetIconDrawable;
                }
                break;
            case TODO:
                if (color == 0 && todoIconDrawable != null) {
                    bitmapDrawable = todoIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_to_do);
                    todoIconDrawable = color == 0 ? bitmapDrawable : todoIconDrawable;
                }
                break;
            case TRANSACTION:
                if (color == 0 && transactionIconDrawable != null) {
                    bitmapDrawable = transactionIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_transaction);
                    transactionIconDrawable = color == 0 ? bitmapDrawable : transactionIconDrawable;
                }
                break;
        }

        if (bitmapDrawable == null) {
            return null;
        }

        // The filter turns every opaque pixel into the given colour, giving a flat icon in that
        // colour.
        if (color != 0) {
            bitmapDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
        }

        return new ImageSpan(bitmapDrawable, align);
    }

    // Decodes the resource into a new bitmap on each call and sets the bounds to its intrinsic
    // size, which ImageSpan needs to measure the icon. Negative intrinsic sizes are clamped to 0.
    private BitmapDrawable loadIconDrawable(int resId) {
        BitmapDrawable bitmapDrawable;
        bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
        int width = bitmapDrawable.getIntrinsicWidth();
        int height = bitmapDrawable.getIntrinsicHeight();
        bitmapDrawable.setBounds(0, 0, (width > 0) ? width : 0,
                (height > 0) ? height : 0);
        return bitmapDrawable;
    }

    // Handles own feeds only, and only when read receipts are on. It shows the unread icon, tinted
    // as read once the slowest peer's accessed time passes the feed's creation time, and tinted
    // mxCommon3 otherwise.
    private void updateReadStatus(ViewHolder viewHolder, DecoratedFeed feed) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        BinderObject binder = feed.getOriginalFeed().getBinderObject();
        if (binder == null) {
            return;
        }
        // Others' feeds leave the read-status view as the layout or the recycled row had it.
        if (feed.isMyself()) {
            List<BinderMember> memberList = binder.getMembers();
            if (memberList != null && memberList.size() > 0) {
                for (BinderMember member : memberList) {
                    if (!member.isMyself()) {
                        peerMember = member;
                        break;
                    }
                }

                // Finds the other member with the smallest accessed time. A message counts as read
                // only once even that member has accessed the binder after it was created.
                // peerMember is a field: if the list has no other member, the value from an
                // earlier call is kept.
                for (BinderMember member : memberList) {
                    if (!member.isMyself() && (peerMember.getAccessedTime() > member.getAccessedTime())) {
                        peerMember = member;
                    }
                }
            }

            if (peerMember == null) {
                return;
            }
            if (viewHolder.ivReadStatus == null) {
                return;
            }
            viewHolder.ivReadStatus.setVisibility(View.VISIBLE);
            viewHolder.ivReadStatus.setImageResource(R.drawable.unread_status);
            long peerAccessedTime = peerMember.getAccessedTime();
            // The comparison is strict. A creation time of 1000 with the peer accessed at 1000
            // stays unread; 1001 counts as read.
            if (peerAccessedTime > feed.getOriginalFeed().getCreatedTime()) {
                if (StringUtils.equals("acmebank", "universal")) {
                    viewHolder.ivReadStatus.setColorFilter(new LightingColorFilter(Color.BLACK, 0x608ebc));
                } else {
                    viewHolder.ivReadStatus.setColorFilter(myColorFilter == null ? OrgBranding.getInstance().getBrandingColorFilter() : myColorFilter);
                }
            } else {
                ColorFilter defaultColorFilter = new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxCommon3));
                viewHolder.ivReadStatus.setColorFilter(defaultColorFilter);
            }
        }
    }

    // Refreshes the list only when the read event comes from the tracked peer. Before any own feed
    // has been bound, peerMember is null and events are ignored.
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        if (peerMember == null) {
            return;
        }

        if (peerMember.getId().equals(readStatus.member.getId())) {
            notifyDataSetChanged();
        }

    }

    // When a chat config is present, its setting wins over the feature flag in both directions.
    private boolean isReadReceiptEnabled() {
        boolean isReadReceiptEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        if (chatConfig != null) {
            isReadReceiptEnabled = chatConfig.isReadReceiptEnabled();
        }
        return isReadReceiptEnabled;
    }

    // True only for display type 30 whose meet exists and is a UC meet.
    private static boolean isUcMeetFeed(DecoratedFeed feed) {
        if (feed.getFeedType() != 30) {
            return false;
        }

        if (feed.getOriginalFeed() != null && feed.getOriginalFeed().getMeet() != null) {
            return feed.getOriginalFeed().getMeet().isUCMeet();
        }

        return false;
    }

    // Sets the unsupported-type text only on rows that have a rich text view.
    private void showUnsupportedMessage(ViewHolder holder) {
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesn_support_this_message_type));
        }
    }
}
