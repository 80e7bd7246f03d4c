package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    /**
     * Per-position flags deciding whether a row's timestamp is shown. The list may be shorter than
     * the adapter.
     */
    private List<Boolean> selectedStates;

    private Context context;

    protected ChatControllerImpl mChatController;

    /**
     * Text colors default to 0, which every setter here treats as "keep the layout color".
     */
    private int myselfTitleColor = 0;

    private int authorTextColor = 0;

    private int otherTextColor = 0;
    private int otherActionColor = 0;

    private int incomingAccentTextColor = 0;

    private int pinnedCount = 0;

    private int actorNameTextColor = 0;

    // Pending vCard load tasks, keyed by the downloaded file path.
    HashMap<String, AsyncTask> asyncTaskMap = new HashMap<>();

    private BitmapDrawable primaryBitmapDrawable;
    private BitmapDrawable secondaryBitmapDrawable;

    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    };

    /**
     * Sizes and fills the page preview for a feed: a file icon when there is no page, a page
     * thumbnail otherwise, or the original image for animated pages under the download rule below.
     */
    private void bindPageThumbnail(
            ViewHolder holder, DecoratedFeed feed, boolean showOriginalRes) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderFlow flow = originalFeed.getFlow();
        int pageMinWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null
                && flow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                // A to-do feed's container is at least as wide as the name and time text plus
                // 40dp, and never narrower than page_min_width.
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
        // Feed type 22 previews the original signature file; every other type previews the feed's
        // file.
        BinderFile file = (feed.getFeedType() == 22 ?
                originalFeed.getOriginalSignatureFile() :
                originalFeed.getFile());
        // With no page a file-type icon is shown in a container 1.2 times as wide as it is tall.
        // Example: pageMinWidth 100 gives 120x100.
        if (page == null) {
            holder.picContainer.setMinimumWidth((int) (pageMinWidth * 1.2));
            holder.picContainer.setMinimumHeight(pageMinWidth * 1);
            holder.pic.setVisibility(View.VISIBLE);
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource resource = originalFeed.getResource();
            // The feed's resource file is used for the icon only when the feed names no file
            // itself.
            if (file == null && resource != null) {
                file = resource.getFile();
            }

            if (file != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(file, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);

            }
        } else {
            holder.picContainer.setMinimumWidth(pageMinWidth);
            holder.picContainer.setMinimumHeight(pageMinWidth);
            holder.pic.setVisibility(View.VISIBLE);
            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }
            if (holder.pageCountTv != null && pageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(
                        ApplicationDelegate.getString(R.string._Pages, pageCount));
            }

            float ratio = ImageUtil.getImageRatioForFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int resizeWidth = (int) (page.getWidth() * ratio);
            int resizeHeight = (int) (page.getHeight() * ratio);

            int maxSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A zero scaled side falls back to a maxSize square. Otherwise only the longer side is
            // clamped to maxSize, and the other side is recomputed from the page's own aspect.
            // Example: scaled to 1000x500 with maxSize 600 gives 600x300.
            if (resizeWidth == 0 || resizeHeight == 0) {
                resizeWidth = maxSize;
                resizeHeight = maxSize;
            } else {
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
            // An animated page loads its original file at once only on Wi-Fi, when the original is
            // already stored, when there is no original resource, or when it is at most 2 * 1024 *
            // 1024 = 2,097,152 bytes. Otherwise the play button is shown, carrying the page under
            // tag_key_1 and the image view under tag_key_2.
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

    /**
     * Shows who uploaded the file, then its preview.
     */
    private void bindUploadedFile(ViewHolder holder, DecoratedFeed feed, boolean showOriginalRes) {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();
        BinderFile file = originalFeed.getFile();
        // With no page on the feed, the file's first page is used. The owner comes from the page
        // creator, falling back to the creator of the file's original resource.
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

    private void showPositionPreview(
            final ViewHolder holder,
            final BinderPage page,
            final BinderPositionComment positionComment) {
        // The caller has already made the preview visible, so an invalid page leaves it showing
        // whatever it held before.
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        String thumbPath = page.getThumbnailPath();
        if (TextUtils.isEmpty(thumbPath)) {
            // Drawing is posted to the preview view so it runs on the UI thread after any pending
            // layout of the row.
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable thumbnail = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(thumbnail),
                            positionComment.getPagePosition(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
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
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        }

    }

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
        // The feed is kept on the preview view so it can be read back from the view later.
        holder.positionCommentPreview.setTag(feed);
        showPositionPreview(holder, page, positionComment);
    }

    /**
     * Sizes the reply-style preview from the page and loads either its thumbnail or its original
     * animated image.
     */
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
        // A missing page hides the preview and the owner line. The owner line may just have been
        // made visible by bindUploadedFile, so this call has to come after it.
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
                // The early return skips sizing and loading, and leaves pic visibility as the
                // recycled row had it.
                return;
            }
            holder.pic.setVisibility(View.VISIBLE);
            float ratio = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(),
                    (int) page.getHeight());
            int resizeWidth = (int) (page.getWidth() * ratio);
            int resizeHeight = (int) (page.getHeight() * ratio);

            // A zero scaled side falls back to the small reply maximum width and height.
            if (resizeWidth == 0 || resizeHeight == 0) {
                resizeWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                resizeHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.picContainer != null) {
                int minSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.picContainer
                        .getLayoutParams();
                // Each side is raised to at least minSize. Example: 40x300 with minSize 80 gives
                // 80x300.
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
        // Positions beyond selectedStates are skipped. A selected row shows its formatted
        // timestamp and an unselected one hides it.
        if (holder.timestamp != null && position < selectedStates.size()) {
            // A value of 0 leaves the layout's timestamp color.
            if (pinnedCount != 0) {
                holder.timestamp.setTextColor(pinnedCount);
            }
            if (selectedStates.get(position)) {
                long time = feed.getTimestamp();
                holder.timestamp.setText(DateFormatUtil.formatDate(time));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
        }
    }

    private void applyTextColors(DecoratedFeed feed, View view) {
        if (feed == null || view == null) {
            return;
        }

        // A color of 0 means unset and keeps the view's layout color. A plain TextView gets only
        // the text color, never a link color.
        int textColor = 0;
        int textUrlColor = 0;

        if (feed.isMyself()) {
            textColor = myselfTitleColor;
            textUrlColor = authorTextColor;
        } else {
            textColor = otherTextColor;
            textUrlColor = incomingAccentTextColor;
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

    /**
     * Fills title, content, status, step views, expiry and attachment count from the feed's
     * transaction. A feed without a transaction leaves the row untouched.
     */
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
                // Step views are rebuilt on every bind. Clearing first keeps a recycled row from
                // stacking the steps of earlier transactions.
                holder.assignContainer.removeAllViews();
            }

            List<BinderTransaction.Step> steps = transaction.getSteps();
            if (steps != null) {
                // One counter is shared by every step of this transaction and starts at
                // Integer.MIN_VALUE, so each addTransStepView call sees the value left by the call
                // before it. Recreating it inside the loop would reset it for every step.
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
                                pinnedCount,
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
                                pinnedCount,
                                actorNameTextColor,
                                true);
                    }
                    index++;
                }
            }

            long expiryDate = transaction.getExpiryDate();

            if (holder.tranExpiryLayout != null) {
                // The expiry line appears only for a positive expiry. An expired transaction shows
                // the Expired label instead of the date.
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
            List<BinderReference> references = transaction.getReferences();
            // References are read without a null check, so getReferences must return a list here.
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

    private void bindVcfContact(final ViewHolder holder, final DecoratedFeed feed, Context ctx) {

        // Name and avatar are cleared first so a recycled row shows no contact from an earlier
        // feed while loading.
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
        // vCard there, so a feed is downloaded and parsed at most until one load succeeds.
        if (feed.getContactVCard() != null) {
            setVcfInfo(holder, feed, feed.getContactVCard());
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }

            return;
        }

        BinderFeed originalFeed = feed.getOriginalFeed();
        final BinderResource res = originalFeed.getResource();

        // With no cached vCard, the resource is downloaded and then parsed on the thread pool. The
        // first task argument is true for content longer than 64000 bytes. Each task stays in
        // asyncTaskMap under the downloaded path until a successful load removes it. Download
        // errors and progress leave the row in its cleared state.
        res.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, final String result) {
                ContactFileLoadTask task = new ContactFileLoadTask(
                        res.getContentLength() > 64000,
                        new ContactFileLoadTask.CallBack() {
                            @Override
                            public void onLoadSuccess(VCard vcard) {
                                setVcfInfo(holder, feed, vcard);
                                if (asyncTaskMap != null) {
                                    asyncTaskMap.remove(result);
                                }
                            }
                        });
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

    /**
     * Shows the contact's name and avatar and stores the vCard on the feed and on the save button.
     */
    private void setVcfInfo(final ViewHolder holder, final DecoratedFeed feed, VCard vcard) {
        // A null vCard and a parse failure end the same way: on the UI thread the feed's mType
        // becomes 8 and the whole list is refreshed so the row is bound again under that type. The
        // switch is posted through vcfName, so it happens only when that view exists.
        if (vcard == null) {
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

            return;
        }
        try {
            if (holder.saveContact != null) {
                holder.saveContact.setTag(R.id.tag_key_2, vcard);
            }
            feed.setContactVCard(vcard);

            // A missing formatted name shows as empty text. Initials always come from the given
            // and family names.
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

            List<Photo> photos = vcard.getPhotos();
            // Only the first photo is used. Without photos the avatar shows initials only.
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

    /**
     * Shows the favorite star for the row's feed. A null feed leaves the row unchanged.
     */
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
            // The star shows only for favorites and takes the same color as the row's text when
            // that color is set.
            holder.favorite.setVisibility(feed.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
            if (textColor != 0) {
                ((BrandingStateImageView) holder.favorite).setDefaultColor(textColor);
            }
        }
    }
}
