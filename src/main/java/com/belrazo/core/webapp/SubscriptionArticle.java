package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * An article of a subscription app: the object id is the app's, the id the article's.
 */
public class SubscriptionArticle extends EntityBase {

    /** Type of the article objects the server keeps under a subscription app. */
    public static final String TYPE = "subscription_article";

    public String getTitle() {
        return getString("title");
    }

    /** When the article was published, in milliseconds since the epoch. */
    public long getCreatedTime() {
        return getLong("created_time");
    }

    public boolean isUnread() {
        return getBoolean("unread");
    }
}
