package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.List;
import org.parceler.Parcels;

/**
 * Adapter for the chat feed list. It is itself the click and long-click listener for the row's
 * child views, and each of those views is expected to carry its DecoratedFeed as the view tag,
 * which is how a tap is mapped back to its feed.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }


    private ChatListViewAdapterNotification listener;

    private ChatConfig chatConfig;

    /**
     * Both colors stay 0 until set elsewhere.
     */
    private int myselfTitleColor = 0;
    private int myselfInfoColor = 0;

    /**
     * Caches the views of one row so each is looked up only once. Any field may be null when the
     * inflated layout lacks that view, so callers check before use.
     */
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
         * Releases the image content of the picture and avatar views when the row is discarded.
         */
        public void recycle() {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    /**
     * Looks up the views shared by all row layouts. Listeners are attached only to the views that
     * exist in this layout. The avatar gets a 2-unit white border.
     */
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


    /**
     * Looks up the feed-specific views. applyColorFilters runs last so it sees the views found
     * here.
     */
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

    /**
     * Taps on views whose tag is not a DecoratedFeed are ignored entirely. This includes the
     * add-members button, so that view needs a feed tag too, even though the feed is not passed
     * on.
     */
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

        // Cancel is checked before the progress gate below, so an upload can still be cancelled
        // while it is running.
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

            // Feed type 250 never opens anything from the media or file views.
            if (item.getOriginalFeed().getType() == 250) {
                return;
            }

            // Feed type 22 opens as SIGN. Every other type, 7 included, opens as PAGE.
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
            if (listener != null) {
                // The item is passed as null here, so the listener cannot rely on it for this
                // type.
                listener.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS, null, v, null);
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
                // Sends a null item with the tag as the extra, and only for items that are not
                // deleted.
                listener.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
            }
            return;
        } else if (id == R.id.layout_pin_container) {
            BinderFeed binderFeed = item.getOriginalFeed();
            if(binderFeed!=null)
            {
                // Only pinned content type 200 reacts to a tap. Any other type leaves type null,
                // so nothing is dispatched.
                int contentType = binderFeed.getPinnedFeedContentType();
                if (contentType == 200) {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            }
        } else if (id == R.id.iv_video_play_btn) {
            // The play button carries the page under tag_key_1 and its image view under tag_key_2.
            // A GIF is shown in place and the button is hidden. Anything else is reported as a
            // VIDEO tap.
            BinderPage p = (BinderPage)v.getTag(R.id.tag_key_1);
            ImageView iv = (ImageView)v.getTag(R.id.tag_key_2);
            if (p != null && p.isGif()) {
                BinderPageUtil.showOriginalResource(p, iv);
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
            // The feature flag is checked first, so with the flag off even meet feeds that are not
            // deleted do not open.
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
            // Read receipts are opened directly, without the listener. A BinderFeedVO copy of the
            // feed is wrapped with Parceler and passed under the key "BinderFeedVO".
            DecoratedFeed feed = (DecoratedFeed) v.getTag();
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed.getOriginalFeed());

            Bundle args = new Bundle();
            Parcelable p = Parcels.wrap(feedVO);
            args.putParcelable("BinderFeedVO", p);
            UIDevice.showAdaptiveUI(getContext(),
                    Navigator.getActivity(8),
                    ReadReceiptsDetailFragment.class.getName(), args);
            return;
        } else if (id == R.id.tv_save) {
            type = ChatListViewAdapterNotificationType.SAVE_CONTACT;
        } else if (id == R.id.layout_missed_call) {
            type = ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL;
        }

        // The common dispatch runs only when a branch set a type. Its extra is always null.
        if (listener != null && item != null && type != null) {
            listener.onItemClick(type, item, v, null);
        }
    }

    /**
     * Always returns true, so the long press is consumed and no click follows it. The tag is cast
     * directly, so it must be a DecoratedFeed or null.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        DecoratedFeed item = (DecoratedFeed) v.getTag();
        if (id == R.id.avatar) {
            if (listener != null) {
                listener.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, item, v, null);
            }
        } else if (id == R.id.layout_todo_container) {
            // A long press on a feed of type 603 is consumed without notifying the listener.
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

    /**
     * Finds the feed by reference identity, not equals. Returns null when the feed is last or not
     * in the adapter. The scan is linear in the item count.
     */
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

    /**
     * Rebuilds the email attachment rows only when the feed has at least one attachment. Each row
     * receives its list index, which the click and share callbacks report back.
     */
    private void showAttachments(final DecoratedFeed feed, final ViewHolder holder) {
        if (feed == null) {
            return;
        }

        final List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();

        if (resList != null && resList.size() > 0) {
            // Clear first, because the holder may be reused and would otherwise keep the previous
            // feed's rows.
            clearAttachments(holder);
            feed.setShowingAttachment(true);
            for (int i = 0; i < resList.size(); i++) {
                addAttachmentView(holder.attachmentContainer, resList.get(i), feed,i);
            }
            // The first divider is shown only after attachments have been added; clearAttachments
            // hides it again.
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

    /**
     * The row layout depends on whether the feed is the current user's own. The resource index is
     * captured, so callbacks report the position in the feed's attachment list.
     */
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

                // Sharing needs both the branding option and, when a chat config is set, the
                // config's file-sharing switch. With no config, branding alone decides.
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
            // Runs after every added attachment row, so a feed with three attachments triggers
            // three refreshes.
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

    /**
     * Does nothing when there is no listener or no item.
     */
    private void shareAttachment(DecoratedFeed item, Integer index) {
        if (listener != null && item != null) {
            // The view is null here, and the attachment index travels as the extra.
            listener.onItemClick(
                    ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE, item, null, index);
        }
    }
}
