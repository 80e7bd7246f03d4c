package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderCommentUtil;

import java.util.Locale;

import ezvcard.VCard;

/**
 * A feed as a row of the chat list: the feed and the kind of row that draws it ({@link #mType}), worked out from
 * the feed's server type when the row is made. Row kinds: 0 voice message, 1 text message, 2 page comment,
 * 3 event line, 4 unsupported, 5 page, 6 annotation, 7 web link, 8 file, 9 meet, 10 email, 11 to-do, 12 audio or
 * video, 13 loading, 14 beginning of the chat, 15 position comment, 16 new-messages line, 17 pinned item,
 * 18 event bubble, 22 signing, 24 flow activity, 25 to-do comment, 27 flow, 28 contact card, 29 transaction,
 * 30 missed call (the end of an audio call nobody answered), 31 transaction update.
 */
public class DecoratedFeed {

    public static final int TYPE_BEGINNING = 14;
    public static final int TYPE_UNREAD_LINE = 16;

    private final BinderFeed mFeed;
    /** The row kind; set to 8 (a plain file) when a contact card cannot be read. */
    public int mType;
    private Object mTag;
    private VCard mContactVCard;
    private boolean mShowingAttachment;

    public DecoratedFeed(BinderFeed feed) {
        this(feed, rowTypeOf(feed));
    }

    public DecoratedFeed(BinderFeed feed, int type) {
        mFeed = feed;
        mType = type;
    }

    static int rowTypeOf(BinderFeed feed) {
        int type = feed.getType();
        if (feed.getPinnedFeedContentType() != 0) {
            return 17;
        }
        if (!feed.getEmailSubject().isEmpty()) {
            return 10;
        }
        switch (type) {
            case 102:
                if (feed.getFlow() != null) {
                    return 24;
                }
                return BinderCommentUtil.isAudioComment(feed.getBinderComment()) ? 0 : 1;
            case 200:
            case 201:
                return pageRowType(feed);
            case 260:
                if (feed.isPositionCommentReplyFeed()) {
                    return 24;
                }
                return feed.isPositionCommentFeed() ? 15 : 2;
            case 605:
            case 606:
                return 25;
            case 600:
            case 601:
            case 602:
            case 604:
            case 608:
            case 609:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 780:
            case 781:
                return 11;
            case 624:
            case 625:
            case 626:
            case 627:
            case 740:
                return 27;
            case 610:
            case 623:
                return 18;
            case 630: case 632: case 635: case 636: case 637: case 640: case 641: case 642: case 645: case 646:
            case 647: case 720: case 721: case 722: case 724: case 726:
                return 24;
            case 800:
            case 801:
            case 802:
            case 804:
            case 806:
                return 9;
            case 803:
                UserBinder meet = feed.getMeet();
                return meet != null && meet.isUCMeet() && meet.isMissedCall() ? 30 : 9;
            case 1200:
                SignatureFile file = feed.getSignatureFile();
                return file != null && file.getSignStatus() == 30 && !feed.isSelfSigned() ? 3 : 22;
            case 1220:
                return 29;
            case 1222:
            case 1225:
            case 1227:
                return 31;
            default:
                return type >= 100 && type < 1300 ? 3 : 4;
        }
    }

    private static int pageRowType(BinderFeed feed) {
        int subType = feed.getSubType();
        if (subType == 5 || subType == 6) {
            return 3;
        }
        BinderPage page = feed.getFirstPage();
        if (page == null) {
            BinderFile file = feed.getFile();
            String name = file == null ? "" : file.getName().toLowerCase(Locale.US);
            return name.endsWith(".vcf") ? 28 : 8;
        }
        if (page.getType() == 60) {
            return 7;
        }
        return page.isPlayable() ? 12 : 5;
    }

    /** The row of a feed made on this device, such as a voice message being recorded. */
    public static DecoratedFeed wrap(BinderFeed feed) {
        return feed == null ? null : new DecoratedFeed(feed);
    }

    public BinderFeed getOriginalFeed() {
        return mFeed;
    }

    public int getFeedType() {
        return mType;
    }

    public int getOriginalFeedType() {
        return mFeed == null ? 0 : mFeed.getType();
    }

    public boolean isMyself() {
        return mFeed != null && mFeed.isSentFromMyself();
    }

    /** Sent: the server holds the feed. */
    public boolean isProgressDone() {
        return mFeed == null || mFeed.isServerFeed();
    }

    /** A file or page of this device still going up. */
    public boolean isFileUploading() {
        return !isProgressDone() && mFeed.getType() >= 200 && mFeed.getType() <= 201;
    }

    public boolean isDeleted() {
        return mFeed != null && mFeed.isDeleted();
    }

    /** A message, the rows the chat-only filter keeps. */
    public boolean isChatFeed() {
        return mType == 0 || mType == 1;
    }

    /** A file whose pages the server is still making. */
    public boolean isResourceConverting() {
        BinderFile file = mFeed == null ? null : mFeed.getFile();
        return file != null && mFeed.isServerFeed() && file.getPageCount() == 0 && file.getOriginalResource() == null;
    }

    /** A row of a file, page, web link, audio or video, or contact card. */
    public boolean isFileFeed() {
        return mType == 5 || mType == 7 || mType == 8 || mType == 12 || mType == 28;
    }

    /** The voice message of a voice row: the row, which holds its playing state; else null. */
    public DecoratedFeed getVoiceComment() {
        return mType == 0 ? this : null;
    }

    public void setAudioState(AudioFeedState state) {
        mTag = state;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public VCard getContactVCard() {
        return mContactVCard;
    }

    public void setContactVCard(VCard card) {
        mContactVCard = card;
    }

    public boolean isShowingAttachment() {
        return mShowingAttachment;
    }

    public void setShowingAttachment(boolean showing) {
        mShowingAttachment = showing;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DecoratedFeed && mType == ((DecoratedFeed) o).mType && mFeed != null
                && mFeed.equals(((DecoratedFeed) o).mFeed);
    }

    @Override
    public int hashCode() {
        return mFeed == null ? mType : mFeed.hashCode();
    }
}
