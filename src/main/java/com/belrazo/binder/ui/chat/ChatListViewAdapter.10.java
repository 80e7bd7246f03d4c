package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    public enum FilterType {
        NONE,
        CHAT
    }

    public interface ChatListViewAdapterNotification {
        public void onItemClick(ChatListViewAdapterNotificationType type,
                                DecoratedFeed feed,
                                View view,
                                Object data);


        void onProgressbarUpdate(ProgressBar downloadProgressBar, TextView downloadPercentLabel, boolean indeterminate);

    }


    private static final String TAG = ChatListViewAdapter.class.getSimpleName();
    private List<Boolean> selectedStates;
    private ChatListViewAdapterNotification listener;
    private Context context;
    private ChatConfig chatConfig;

    private int myselfInfoColor = 0;
    private int myselfActionColor = 0;
    private int otherInfoColor = 0;
    private int otherActionColor = 0;
    private int incomingTitleTextColor = 0;
    private int pinnedCount = 0;
    private ColorFilter highlightFilter;

    HashMap<String, AsyncTask> asyncTaskMap = new HashMap<String, AsyncTask>();
    private BinderMember currentMember;
    private Bitmap placeholderBitmap;
    private Bitmap avatarBitmap;
    private Bitmap cachedBitmap3;
    private Bitmap cachedBitmap4;

    private BitmapDrawable placeholderDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable meetIconDrawable;
    private BitmapDrawable todoIconDrawable;
    private BitmapDrawable transactionIconDrawable;


    /**
     * The position is passed as the data argument, and no view is given.
     */
    private void dispatchItemClick(DecoratedFeed feed, Integer position) {
        if (listener != null && feed != null) {
            listener.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null, position);
        }
    }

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

    @Override
    public boolean isMatched(DecoratedFeed object, String prefixString) {
        // "chat" is the keyword sent by filter(CHAT). Any other string, including the empty one
        // from NONE, keeps every item.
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
     * and its selected state is false. The last item is always the last in its group.
     * selectedStates must hold an entry for every position.
     */
    private boolean isLastInGroup(int position) {
        if (position < this.getCount() - 1) {
            BinderFeed baseFeed = getItem(position + 1).getOriginalFeed();
            BinderFeed currentFeed = getItem(position).getOriginalFeed();
            int feedType = getItem(position + 1).getFeedType();

            if (feedType == 20 || feedType == 21
                    || feedType == 3 || feedType == 30) {
                return true;
            } else if (TextUtils.equals(baseFeed.getActor().getUserId(), currentFeed.getActor().getUserId())) {
                if (!selectedStates.get(position + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFirstInGroup(int position) {
        // Returns true for any position outside the range checked here. Otherwise this mirrors
        // isLastInGroup, but it reads the selected state of this item, not of its neighbour.
        if (position > 1 && position < this.getCount()) {
            BinderFeed baseFeed = getItem(position - 1).getOriginalFeed();
            BinderFeed currentFeed = getItem(position).getOriginalFeed();
            int feedType = getItem(position - 1).getFeedType();
            if (feedType == 20 || feedType == 21
                    || feedType == 3 || feedType == 30) {
                return true;
            } else if (TextUtils.equals(baseFeed.getActor().getUserId(), currentFeed.getActor().getUserId())) {
                if (!selectedStates.get(position)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recycled bitmaps must not be drawn after this call. The icon caches are cleared, so later
     * spans load fresh drawables.
     */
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

        // Tasks are cancelled with interruption. The map is dropped only when it held tasks.
        if (asyncTaskMap != null && !asyncTaskMap.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : asyncTaskMap.entrySet()) {
                AsyncTask task = entry.getValue();
                task.cancel(true);
            }
            asyncTaskMap = null;
        }

        placeholderDrawable = null;
        fileIconDrawable = null;
        meetIconDrawable = null;
        todoIconDrawable = null;
        transactionIconDrawable = null;
    }

    private ImageSpan createTypeIconSpan(DecoratedFeed feed, FeedKind type) {
        ImageSpan imgSpan = null;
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
                // pinnedCount is used as the tint for these feed types; 0 leaves the icon
                // untinted.
                color = pinnedCount;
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
        switch (type) {
            case QUOTE:
                // A cached drawable is reused only when no tint is applied, since setColorFilter
                // changes the shared drawable for every span that holds it. A nonzero color always
                // loads a fresh copy.
                if (color == 0 && placeholderDrawable != null) {
                    // use cached version because we DO NOT modify color of this icon
                    bitmapDrawable = placeholderDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_quote_badge);
                    placeholderDrawable = bitmapDrawable;
                }
                align = DynamicDrawableSpan.ALIGN_BOTTOM;
                break;
            case FILE:
                BinderFeed originalFeed = feed.getOriginalFeed();
                SignatureFile signatureFile = originalFeed.getSignatureFile();
                // This icon carries the branding filter and is never stored in fileIconDrawable,
                // so the branded look cannot leak into later plain file icons.
                if (originalFeed.getType() == 1200
                        && (signatureFile != null && signatureFile.getSignStatus() == 30
                        && !originalFeed.isSelfSigned())) {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_file);
                    bitmapDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else if (color == 0 && fileIconDrawable != null) {
                    bitmapDrawable = fileIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_file);
                    fileIconDrawable = bitmapDrawable;
                }
                break;
            case MEET:
                if (color == 0 && meetIconDrawable != null) {
                    bitmapDrawable = meetIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_meet);
                    meetIconDrawable = bitmapDrawable;
                }
                break;
            case TODO:
                if (color == 0 && todoIconDrawable != null) {
                    bitmapDrawable = todoIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_chat_to_do);
                    todoIconDrawable = bitmapDrawable;
                }
                break;
            case TRANSACTION:
                if (color == 0 && transactionIconDrawable != null) {
                    bitmapDrawable = transactionIconDrawable;
                } else {
                    bitmapDrawable = loadIconDrawable(R.drawable.ic_transaction);
                    transactionIconDrawable = bitmapDrawable;
                }
                break;
        }

        if (bitmapDrawable == null) {
            return imgSpan;
        }

        if (color != 0) {
            // Color.BLACK zeroes the multiply term, so every pixel takes the tint's RGB and keeps
            // its own alpha; a tint of 0xFF0000 makes the whole glyph red. This replaces any
            // filter set above, including the branding filter on the signed-file icon.
            bitmapDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, color));
        }

        imgSpan = new ImageSpan(bitmapDrawable, align);

        return imgSpan;
    }

    private BitmapDrawable loadIconDrawable(int resId) {
        BitmapDrawable bitmapDrawable;
        bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
        int width = bitmapDrawable.getIntrinsicWidth();
        int height = bitmapDrawable.getIntrinsicHeight();
        // ImageSpan draws within the drawable's bounds, so they are set to the intrinsic size. An
        // unknown intrinsic size (-1) is clamped to 0.
        bitmapDrawable.setBounds(0, 0, (width > 0) ? width : 0,
                (height > 0) ? height : 0);
        return bitmapDrawable;
    }

    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    private void updateReadStatus(ViewHolder viewHolder, DecoratedFeed feed) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        BinderObject bo = feed.getOriginalFeed().getBinderObject();
        if (bo == null) {
            return;
        }
        if (feed.isMyself()) {
            List<BinderMember> memberList = bo.getMembers();
            if (memberList != null && memberList.size() > 0) {
                for (BinderMember bindermember : memberList) {
                    if (!bindermember.isMyself()) {
                        currentMember = bindermember;
                        break;
                    }
                }

                // Finds the other member with the smallest accessed time. A message counts as read
                // only once even that member has accessed the binder after it was created.
                // currentMember is a field: if the list has no other member, the value from an
                // earlier call is kept.
                for (BinderMember bm : memberList) {
                    if (!bm.isMyself() && (currentMember.getAccessedTime() > bm.getAccessedTime())) {
                        currentMember = bm;
                    }
                }
            }

            if (currentMember == null) {
                return;
            }
            if (viewHolder.ivReadStatus == null) {
                return;
            }
            viewHolder.ivReadStatus.setVisibility(View.VISIBLE);
            viewHolder.ivReadStatus.setImageResource(R.drawable.unread_status);
            long PeerAccessedTime = currentMember.getAccessedTime();
            // Strictly later only. An accessed time equal to the creation time still shows as
            // unread.
            if (PeerAccessedTime > feed.getOriginalFeed().getCreatedTime()) {
                if (StringUtils.equals("acmebank", "universal")) {
                    viewHolder.ivReadStatus.setColorFilter(new LightingColorFilter(Color.BLACK, 0x608ebc));
                } else {
                    viewHolder.ivReadStatus.setColorFilter(highlightFilter == null ? OrgBranding.getInstance().getBrandingColorFilter() : highlightFilter);
                }
            } else {
                ColorFilter defaultColorFilter = new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxCommon3));
                viewHolder.ivReadStatus.setColorFilter(defaultColorFilter);
            }
        }
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        if (currentMember == null) {
            return;
        }

        // Only the tracked member's accessed time can change the read marks, so other members
        // entering cause no redraw.
        if (currentMember.getId().equals(readStatus.member.getId())) {
            notifyDataSetChanged();
        }

    }

    private boolean isReadReceiptEnabled() {
        boolean isReadReceiptEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_read_unread_status);
        // When a ChatConfig is set, it overrides the feature flag in both directions.
        if (chatConfig != null) {
            isReadReceiptEnabled = chatConfig.isReadReceiptEnabled();
        }
        return isReadReceiptEnabled;
    }

    private static boolean isUcMeetFeed(DecoratedFeed feed) {
        // Only type 30 feeds whose original feed has a meet can qualify.
        if (feed.getFeedType() != 30) {
            return false;
        }

        if (feed.getOriginalFeed() != null && feed.getOriginalFeed().getMeet() != null) {
            return feed.getOriginalFeed().getMeet().isUCMeet();
        }

        return false;
    }

    private void showUnsupportedMessage(ViewHolder holder) {
        // Holders without a rich text view are left unchanged.
        if (holder.flexibleRichTextView != null) {
            holder.flexibleRichTextView.setText(ApplicationDelegate.getString(R.string.Your_version_of_the_app_doesn_support_this_message_type));
        }
    }
}
