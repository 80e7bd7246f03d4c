package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

/**
 * List adapter for chat feeds that binds each DecoratedFeed into a ViewHolder and acts as click
 * and long-click listener for its row views.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private ColorFilter otherColorFilter;
    private BinderChatProvider chatProvider;
    private BinderMember currentMember;
    private Bitmap defaultBitmap;
    private Bitmap placeholderBitmap;
    private Bitmap fallbackBitmap;

    private ColorFilter highlightFilter;
    /**
     * Zero means "not set" for all of these colors; binding code then keeps the layout's own color
     * or falls back to a fixed resource color.
     */
    private int otherTextColor = 0;
    private int otherInfoColor = 0;
    private int otherActionColor = 0;
    private int myselfTitleColor = 0;
    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;

    private int defaultColor = 0;
    /**
     * A single static span instance, applied to the topic part of recording and rescheduled meet
     * lines when no info color is set.
     */
    private static final ForegroundColorSpan defaultSpan =
            new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3));

    /**
     * Kind passed to createTypeIconSpan to choose the inline icon.
     */
    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION;
    }

    /**
     * Binds a meet feed. Every view is put into a known state first, because a holder bound to
     * another row may still carry its visibility, colors or text.
     */
    private void setFeedMeet(ViewHolder holder, DecoratedFeed df, Context context) {
        if (df != null) {
            if (holder.meetRepeat != null) {
                holder.meetRepeat.setVisibility(View.GONE);
            }

            if (holder.text != null) {
                holder.text.setVisibility(View.GONE);
                holder.text.setMaxLines(1);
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

            BinderFeed bf = df.getOriginalFeed();
            String actorName = BinderFeedUtil.getActorFullName(bf);
            // The topic comes from the meet binder when the feed has one, otherwise from the feed
            // itself; b may stay null, and later time and repeat lines check for that.
            UserBinder b = bf.getMeet();
            String topic = null;
            if (b != null) {
                topic = b.getName();
            } else {
                topic = bf.getMeetTopic();
            }

            // A deleted meet shows only the greyed topic and the cancel info, and hides the icon
            // and spacer. It returns early, so none of the type-specific layout or flow indicators
            // below apply.
            if (bf.isMeetDeleted()) {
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

            int textOrTitleColor = 0;
            int titleOrInfoColor = 0;
            int timeColor = 0;
            int infoColor = 0;
            ColorFilter cf = null;

            // Zero colors are still possible here; each use below checks for zero before applying
            // them.
            if (df.isMyself()) {
                textOrTitleColor = myselfTitleColor;
                titleOrInfoColor = myselfActionColor;
                timeColor = myselfTitleColor;
                infoColor = myselfInfoColor;
                cf = highlightFilter;
            } else {
                textOrTitleColor = otherTextColor;
                titleOrInfoColor = otherActionColor;
                timeColor = otherTextColor;
                infoColor = otherInfoColor;
                cf = otherColorFilter;
            }

            // With no per-side filter, the organization branding filter tints the recording play
            // button and indicator.
            if (cf == null) {
                cf = OrgBranding.getInstance().getBrandingColorFilter();
            }

            int resId = 0;
            if (bf != null) {
                switch (bf.getType()) {
                    // Meet started. If it is in progress (status 20) and this start is not earlier
                    // than the meet's start time, a join button replaces the meet container, and
                    // the break leaves isShowText false, so only the topic title is shown.
                    // Otherwise it falls through to the "started" text line with flow indicators.
                    case 802:
                        isSmallIcon = false;
                        boolean isStarted = bf.getLastMeetStatus() == 20;
                        if (isStarted && bf.getMeetStartedTime() >= b.getMeetStartTime()) {
                            // shows joins button
                            if (holder.meetContainer != null) {
                                holder.meetContainer.setVisibility(View.GONE);
                            }

                            if (holder.joinContainer != null) {
                                holder.joinContainer.setVisibility(View.VISIBLE);
                            }

                            if (holder.actionButton != null) {
                                holder.actionButton.setMeetStyle();
                                holder.actionButton.setTag(df);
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
                        isSmallIcon = true;
                        isShowText = true;
                        resId = R.string.Stared_x;
                        isShowFlowData = true;
                        break;
                    // Meet ended: text line with the icon; the time line later appends the actual
                    // duration.
                    case 803:
                        isSmallIcon = true;
                        isShowText = true;
                        isShowFlowData = false;
                        resId = R.string.Ended_x;
                        break;
                    // Resource 0 with isShowText false: the topic is shown as the title, next to
                    // the large centered meet icon, with flow indicators.
                    case 800:
                        isSmallIcon = false;
                        isShowFlowData = true;
                        break;
                    // Recording available: no time or repeat lines, a play container tagged with
                    // the feed, and up to two lines of text. This is the only case that resets
                    // maxLines from the 1 set above.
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
                            holder.playContainer.setTag(df);
                        }
                        if (holder.meetRecordTv != null) {
                            if (bf.getMeetRecordName() != null) {
                                holder.meetRecordTv.setText(bf.getMeetRecordName());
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

                // Colors are applied only when set, so the colors from the reset above or from the
                // layout remain otherwise.
                if (textOrTitleColor != 0) {
                    if (holder.title != null) {
                        holder.title.setTextColor(textOrTitleColor);
                    }
                    if (holder.meetRecordTv != null) {
                        holder.meetRecordTv.setTextColor(textOrTitleColor);
                    }
                }

                if (titleOrInfoColor != 0) {
                    if (holder.text != null) {
                        holder.text.setTextColor(titleOrInfoColor);
                    }
                }

                // Only the recording row shows the play button and indicator that take this
                // filter.
                if (bf.getType() == 804) {
                    if (holder.meetRecordPlayBtn != null) {
                        holder.meetRecordPlayBtn.setColorFilter(cf);
                    }
                    if (holder.meetRecordingIndicator != null) {
                        holder.meetRecordingIndicator.setColorFilter(cf);
                    }
                }

                if (isShowText) {
                    if (holder.text != null) {
                        // The " [ICONTAG] " placeholder is inserted ahead of the topic so that
                        // indexOf finds it before any text in the topic itself. Its length is 9
                        // characters, and the icon span covers exactly those. The color span then
                        // runs from the end of the tag to the end of the string, which covers the
                        // topic and anything the resource puts after it.
                        boolean isTopicEmpty = TextUtils.isEmpty(topic);
                        // [ICONTAG] is covered by the meet icon span below
                        eventString = ApplicationDelegate.getString(resId, " [ICONTAG] " + topic);

                        SpannableString spanString = new SpannableString(eventString);
                        spanString.setSpan(createTypeIconSpan(df, FeedKind.MEET),
                                eventString.indexOf("[ICONTAG]"),
                                eventString.indexOf("[ICONTAG]") + "[ICONTAG]".length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The topic is colored only when it has text; with no info color, only
                        // recording and rescheduled lines get the default grey span.
                        if (!isTopicEmpty) {
                            if (infoColor != 0) {
                                spanString.setSpan(new ForegroundColorSpan(infoColor),
                                        eventString.indexOf("[ICONTAG]") +
                                                "[ICONTAG]".length(),
                                        eventString.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                if (bf.getType() == 804 ||
                                        bf.getType() == 801) {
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

                        // Started and ended feeds show the actual start time. Only the ended feed
                        // appends a duration, computed as ended minus started, so 10:00 to 10:45
                        // gives 45 minutes.
                        if (bf.getType() == 802 ||
                                bf.getType() == 803) {
                            timeStr = DateUtils.formatDateTime(getContext(), bf.getMeetStartedTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                            | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                            startTime = bf.getMeetStartedTime();
                            duration = bf.getMeetEndedTime() - startTime;
                            if (bf.getType() == 802) {
                                holder.meetScheduledTime.setText(timeStr);
                            } else {
                                holder.meetScheduledTime.setText(String.format("%s - %s", timeStr, DurationUtils.format(getContext(), duration)));
                            }
                        } else {
                            // Other feeds show the scheduled start. With a meet binder, the
                            // duration comes from the real start and end reported by BinderUtil;
                            // without one, it comes from the feed's scheduled start and end.
                            if (b != null) {
                                timeStr = DateUtils.formatDateTime(getContext(), b.getScheduledStartTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                                | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                                startTime = BinderUtil.getMeetRealStartTime(b);
                                duration = BinderUtil.getMeetRealEndTime(b) - startTime;
                            } else {
                                timeStr = DateUtils.formatDateTime(getContext(), bf.getMeetScheduledStartTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                                | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                                startTime = bf.getMeetScheduledStartTime();
                                duration = bf.getMeetScheduledEndTime() - startTime;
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

                        // The repeat rule is read only for feeds other than started and ended, and
                        // only when both the iCal factory and the meet binder exist.
                        if (bf.getType() != 802 &&
                                bf.getType() != 803) {
                            IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();

                            if (factory != null && b != null) {

                                RepeatEntity repeat = factory.getProvider().fromRRule(b.getRRule());
                                if (repeat != null) {

                                    // The text is always set, but the view becomes visible only
                                    // for a frequency other than NEVER. A rule that never repeats
                                    // therefore stays hidden even though its end line is built.
                                    String tmpStr = ApplicationDelegate.getString(R.string.Repeat) + " ";
                                    if (repeat.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                        tmpStr += BinderUtil.getRepeatMeetFrequencyDescription(repeat);
                                        holder.meetRepeat.setVisibility(View.VISIBLE);
                                    }

                                    String endTypeStr = null;
                                    if (repeat.getEndType() != RepeatEntity.END_TYPE_NEVER) {
                                        // The end date shows an abbreviated weekday and month with
                                        // the year. A rule with no end shows the "Never" string
                                        // instead.
                                        int formatType = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                                        formatType |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
                                        endTypeStr = DateUtils.formatDateTime(this.context, repeat.getEndDate().getTime(), formatType);
                                    } else {
                                        endTypeStr = this.context.getString(R.string.Never);
                                    }

                                    tmpStr = tmpStr + " \n" + this.context.getString(R.string.End_Repeat) + ": " + endTypeStr;
                                    holder.meetRepeat.setText(tmpStr);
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

            if (holder.picSmall != null) {
                // Fresh LayoutParams are built on every bind. A small icon is top-aligned, while
                // the large meet icon is vertically centered.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int scheduledTimeColor = 0;
                int repeatTimeColor = 0;

                if (isSmallIcon) {
                    holder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
                    holder.picSmall.setColorFilter(ApplicationDelegate.getColor(R.color.mxCommon4));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    // Time and repeat text use the side's time color next to a small icon and its
                    // info color next to a large one, each with its own resource color when unset.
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
                // A multiply of 0xFF000000 zeroes the RGB channels and the add term then supplies
                // titleOrInfoColor, so the icon becomes a flat shape of that color. This replaces
                // the filter set above.
                if (titleOrInfoColor != 0) {
                    holder.picSmall.setColorFilter(new LightingColorFilter(0xFF000000, titleOrInfoColor));
                }

                if (holder.meetScheduledTime != null) {
                    holder.meetScheduledTime.setTextColor(scheduledTimeColor);
                }

                if (holder.meetRepeat != null) {
                    holder.meetRepeat.setTextColor(repeatTimeColor);
                }
            }

            // Flow indicators appear only for flows marked above (the scheduled meet and a started
            // meet not showing the join button). Every other path clears them with null.
            if (isShowFlowData) {
                updateIndicators(holder, df);
            } else {
                updateIndicators(holder, null);
            }
        }
    }

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    /**
     * Binds a web link feed. The early exits for a missing or unexpected page still call
     * updateIndicators, so the row's indicators are refreshed on every path.
     */
    private void setFeedWebLink(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }
        BinderFeed bf = feed.getOriginalFeed();
        BinderPage page = bf.getFirstPage();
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

        // Stays true only if there is no thumbnail, no title and no description. In that case the
        // URL is the row's only content.
        boolean isEmptyTitleOrDescription = true;

        if (!page.hasThumbnail()) {
            holder.picContainer.setVisibility(View.GONE);
        } else {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.pic.setVisibility(View.VISIBLE);

            isEmptyTitleOrDescription = false;

            // Both sides are scaled by the same ratio to keep the aspect, e.g. 800x400 with a
            // ratio of 0.5 gives 400x200. The view is sized before the thumbnail load is requested
            // at that size.
            float imageRatio = ImageUtil.getImageRatioForWebLinkPage(
                    (int) page.getWidth(), (int) page.getHeight());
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
            // As the only content, the URL wraps freely and is auto-linked. Next to other content
            // it is one ellipsized line without links. Both branches set all three properties, so
            // no setting from an earlier row remains.
            if (isEmptyTitleOrDescription) {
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

    /**
     * Binds an uploaded-file feed. The title holds the feed as its tag so the feed can be read
     * back from the view.
     */
    private void setFeedFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindUploadedFile(holder, feed, true);

        if (holder.title != null) {
            holder.title.setTag(feed);
            String fileName = BinderFeedUtil.getFileName(feed.getOriginalFeed());
            if (!TextUtils.isEmpty(fileName)) {
                holder.title.setText(fileName);
            } else {
                // An empty name still sets the text to empty, so no earlier file name stays in the
                // title.
                holder.title.setText("");
            }
        }
    }

    /**
     * Binds an audio or media file feed, including its play state and upload and send progress.
     */
    private void setFeedMediaFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindOriginalFeed(holder, feed);
        bindTitle(holder, feed, context);

        if (holder.playButton != null) {
            // The play button is hidden during upload and tagged with the feed so the feed can be
            // read back from the button.
            holder.playButton.setVisibility(feed.isFileUploading() ? View.GONE : View.VISIBLE);
            holder.playButton.setTag(feed);
        }

        Object object = feed.getTag();
        // Only an AudioFeedState tag changes the icon: PLAYING shows stop and any other state
        // shows play. With any other tag, the current image is left as it is.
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
            boolean isShowSending = true;

            // Check the status of a remote page.
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            // The feed counts as still sending until its first page is a server page. A missing
            // page therefore also shows the sending indicator.
            if (page != null && page.isServerPage()) {
                isShowSending = false;
            }

            holder.pbSending.setVisibility(isShowSending ? View.VISIBLE : View.GONE);

            if (holder.playButton != null) {
                // Playback is disabled while the sending indicator is visible.
                holder.playButton.setEnabled(!isShowSending);
            }
        }

        if (holder.cancelButton != null) {
            holder.cancelButton.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
        }

        if (holder.pbUploading != null) {
            holder.pbUploading.setVisibility(feed.isFileUploading() ? View.VISIBLE : View.GONE);
            // Progress is truncated to int before it is shown.
            holder.pbUploading.setProgress((int) feed.getOriginalFeed().getTotalProgress());
        }

        updateIndicators(holder, feed);

    }
}
