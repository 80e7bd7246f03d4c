package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;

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
}
