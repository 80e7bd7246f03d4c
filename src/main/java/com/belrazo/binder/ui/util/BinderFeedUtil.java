package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens read from a feed.
 */
public final class BinderFeedUtil {

    private BinderFeedUtil() {
    }

    public static String getActorName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /** For a page feed (200, 201): how the pages were made (6: their previews failed). */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        return feed.getSubType();
    }

    public static String getEffectUserName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getEffectedUser());
    }

    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        List<String> names = new ArrayList<>();
        for (BinderMember member : feed.getEffectedUsers()) {
            names.add(UserNameUtil.getActorFullName(member));
        }
        return names;
    }

    public static BinderComment getComment(BinderFeed feed) {
        return feed.getBinderComment();
    }

    public static String getActorFullName(BinderFeed feed) {
        return getActorName(feed);
    }

    /** The name of the feed's file, else of its resource, else of its first page (or the page's file). */
    public static String getFileName(BinderFeed feed) {
        String name = feed.getFileName();
        if (name.isEmpty()) {
            name = feed.getResourceName();
        }
        BinderPage page = feed.getFirstPage();
        return name.isEmpty() && page != null ? BinderPageUtil.getPageName(page) : name;
    }

    /** The line of a transaction submitted (1225): who submitted it. */
    public static String getSubmittedFeedMsg(BinderFeed feed) {
        return ApplicationDelegate.getString(R.string.x_submitted, getActorName(feed));
    }

    /** The feed is about a web link page. */
    public static boolean isWebURLFeedWithFeedObject(BinderFeed feed) {
        BinderPage page = feed.getFirstPage();
        return page != null && page.getType() == 60;
    }

    public static String getWebPageURLWithFeedObject(BinderFeed feed) {
        BinderPage page = feed.getFirstPage();
        return page == null ? "" : page.getUrl();
    }

    /** How many replies the feed's thread holds. */
    public static int getRepliesCommentCount(BinderFeed feed) {
        BinderFlow flow = feed.getFlow();
        return flow == null ? 0 : SdkFactory.getBinderSdk().listChildren(flow.getId(), BinderComment.TYPE).size();
    }
}
