package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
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
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.List;

/**
 * This adapter builds chat rows for DecoratedFeed items. It registers itself as the click and
 * long-click listener on most tappable children, so one onClick and one onLongClick handle every
 * row type.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    private Context context;

    private int otherBubbleColor = 0;

    private ChatListViewAdapterNotification listener;

    private List<Boolean> selectedStates;

    private ChatConfig chatConfig;

    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * A fresh view and holder are built for each call. Which child views exist in the holder
     * depends on the feed type, so holder fields stay null for views a type does not use.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Every branch of the switch, including default, assigns view, so the setTag calls below
        // never see null. A new case must do the same.
        View view = null;
        // The item at position must be non-null, since its feed type is read straight away.
        DecoratedFeed feed = getItem(position);

        ViewHolder holder = new ViewHolder();

        GradientDrawable background = null;
        // The feed type picks the row layout. Most types inflate a "to" layout when the feed is
        // the user's own and a "from" layout otherwise. Several types share a branch, for example
        // 2, 24, 25 and 31, or 5, 8 and 12.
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
                // Each bubble background is cast to GradientDrawable. A layout whose container
                // background is any other drawable makes this cast throw ClassCastException.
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
                // Caps the text width at the chat_message_max_width dimension, in pixels, so long
                // messages wrap inside the bubble.
                holder.flexibleRichTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                initBaseViews(holder, view);
                holder.contentContainer = (LinearLayout) view.findViewById(R.id.layout_talk_content);
                holder.contentContainer.setOnClickListener(this);
                holder.contentContainer.setOnLongClickListener(this);
                background = (GradientDrawable) holder.contentContainer.getBackground();
                holder.flexibleRichTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.flexibleRichTextView.setLinkTextColor(this.context.getResources().getColor(R.color.mxColorPrimary));
                holder.flexibleRichTextView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
                // This local is named listener and so hides the adapter field of the same name.
                // Java puts a local in scope inside its own initializer, so the anonymous class
                // must reach the field as ChatListViewAdapter.this.listener. A bare listener there
                // would refer to this uninitialised local and fail to compile.
                FlexibleRichTextView.OnViewClickListener listener = new FlexibleRichTextView.OnViewClickListener() {
                    @Override
                    public void onMxButtonClick(View v) {
                        // The feed is read from the text view's tag when the click happens, not
                        // from the captured feed. If the tag is null, no MXBUTTON event is sent.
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
                        if (ChatListViewAdapter.this.listener != null) {
                            // This passes the feed captured when the row was created, together
                            // with the rich text view, as a CONTAINER_LONG event.
                            ChatListViewAdapter.this.listener.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, feed, holder.flexibleRichTextView, null);
                        }
                        // Returning true consumes the long press, so no further long-click
                        // handling runs for this gesture.
                        return true;
                    }
                };
                holder.flexibleRichTextView.setNeedHighLightMentionMe(false);
                holder.flexibleRichTextView.setLinkClickable(true);
                holder.flexibleRichTextView.setOnViewClickListener(listener);
                holder.flexibleRichTextView.setOnLongClickListener(this);
                holder.flexibleRichTextView.setImgClickable(true);
                applyTextColors(feed, holder.flexibleRichTextView);
                initFeedViews(feed, holder, view);
                break;
            /*********************** End You talked feeds ***********************/


            /************************* You add to Flow feeds *************************/
            case 2:
            // Types 2, 24, 25 and 31 share the flow reply layout and its full set of reply,
            // attachment, audio and position-preview views.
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
                // The play button inside the reply row reports to this adapter's onClick, like the
                // other reply children.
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
                applyReplyColors(feed, holder);
                // layout_reply_container is the same view held in layoutInfoHolder, so the
                // background belongs to the tappable reply bubble.
                background = (GradientDrawable) view.findViewById(R.id.layout_reply_container).getBackground();
                break;
            /********************** End You add to Flow feeds ************************/


            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows use a single layout with no own/other variant. They skip initBaseViews
                // and set no background, so only text and timestamp are bound.
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.text = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyTextColor(feed, holder);
                break;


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
                // The cancel view is looked up with a null check because the layout may not
                // contain it. Only when it exists does it get the click listener.
                if (holder.cancelButton != null)
                    holder.cancelButton.setOnClickListener(this);
                holder.layoutInfoHolder = (ViewGroup) view.findViewById(R.id.layout_info_container);
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCountTv = (TextView) view.findViewById(R.id.tv_page_count);
                // Shows the page count at 60% opacity.
                holder.pageCountTv.setAlpha(0.6f);
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initBaseViews(holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                initFeedViews(feed, holder, view);
                applyPageCountColor(feed, holder);
                break;

            /************************* You add Annotation feeds *************************/
            case 6:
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
                // Email rows keep exactly one divider, the one above the attachment list, at index
                // 0.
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
                // Type 13 is a bare ProgressBar built from the adapter's stored context. It has no
                // holder fields and no background.
                ProgressBar bar = new ProgressBar(context);
                view = bar;
                break;

            case 14:

                // The beginning-of-chat row binds topic, description and member count. Only "add
                // members" is clickable, and it gets no bubble background.
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);

                holder.tvBinderTopic = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
                holder.tvAddMembers = (TextView) view.findViewById(R.id.tv_add_members);
                holder.tvMembersCount = (TextView) view.findViewById(R.id.tv_member_count);
                // Taps on "add members" go to this adapter's onClick.
                holder.tvAddMembers.setOnClickListener(this);

                holder.lineView = view.findViewById(R.id.separator);
                holder.itemView = (ViewGroup) view.findViewById(R.id.rootView);
                break;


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


            case 16:
                // The unread-messages divider is layout only, with no holder fields, listeners or
                // background.
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;

            case 17:
                if (feed.isMyself()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }

                // Pin rows wire up the "all pinned items" link and the pin container. Audio and
                // picture sub-containers are looked up too, since one layout serves every kind of
                // pinned content. No bubble background is stored.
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
                holder.pic = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) view.findViewById(R.id.iv_play_btn);
                // The play button on a pinned audio item reports to this adapter's onClick.
                holder.ivPlay.setOnClickListener(this);
                holder.text = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.pbAudioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.voiceCommentHolder = new VoiceFeedHolder(view);
                initBaseViews(holder, view);
                break;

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
                // Save Contact is only wired up when the vcf layout contains it.
                if (holder.saveContact != null) {
                    holder.saveContact.setOnClickListener(this);
                }
                holder.picContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.pbLoading = (ProgressBar) view.findViewById(R.id.progress);
                initBaseViews(holder, view);
                background = (GradientDrawable) view.findViewById(R.id.layout_info_container).getBackground();
                initFeedViews(feed, holder, view);
                break;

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
                // All cases of a switch share one block scope. Reusing the name listener here
                // would clash with the local already declared in case 1, so this listener gets its
                // own name. The same rule covers bar in case 13 and any new locals added to later
                // cases.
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
                        DecoratedFeed curFeed = (DecoratedFeed) holder.flexibleRichTextView.getTag();
                        // A root click is dropped while the tagged feed has not finished its
                        // progress. A null tag falls through here and is then stopped by the null
                        // check below.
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
                // This must come after layoutInfoHolder is assigned from layout_info_container
                // above, or it throws a NullPointerException. The bubble background for
                // transaction rows is taken from that container.
                background = (GradientDrawable) holder.layoutInfoHolder.getBackground();
                initBaseViews(holder, view);
                initFeedViews(feed, holder, view);
                break;

            case 30:
                // Type 30 picks its layout by whether the feed is a UC meet feed, not by sender.
                // Both variants must contain layout_missed_call and tv_missed_call.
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
                // The update-version link is only present in some "other" layouts, hence the null
                // check before styling it.
                holder.updateLatestVersion = (BrandingTextView) view.findViewById(R.id.tv_update_version_content);
                if (holder.updateLatestVersion != null) {
                    // Paint.setFlags replaces the whole flag set, which also clears anti-aliasing.
                    // The next line turns anti-aliasing back on, so keep the two calls in this
                    // order.
                    holder.updateLatestVersion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.updateLatestVersion.getPaint().setAntiAlias(true);
                    holder.updateLatestVersion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This opens the store listing for this app's own package name, using
                            // the application context rather than the row's context.
                            AndroidUtils.goToMarket(ApplicationDelegate.getContext(), ApplicationDelegate.getPackageName());
                        }
                    });
                }
                holder.contentContainer = (LinearLayout) view.findViewById(R.id.layout_other_content);
                holder.contentContainer.setOnClickListener(this);
                holder.contentContainer.setOnLongClickListener(this);
                background = (GradientDrawable) holder.contentContainer.getBackground();
                // initBaseViews has already run above for the default branch, so it runs twice for
                // these rows.
                initBaseViews(holder, view);
                break;

        }

        // The bubble background is stored under tag_key_1 and the holder under tag_key_2 on the
        // row's root view. The background stays null for rows that never assign it: types 3, 20,
        // 21, 23, 13, 14, 16, 17 and 30.
        view.setTag(R.id.tag_key_1, background);
        // A new holder is tagged on every row, even rows whose branch fills no fields, such as
        // types 13 and 16.
        view.setTag(R.id.tag_key_2, holder);
        // Every newly built row is registered with ImageRecycler under this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }
}
