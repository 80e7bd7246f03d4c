package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

import org.parceler.Parcel;

/**
 * The ids of a {@link BinderFeed}, to hand a feed to a screen through its arguments.
 */
@Parcel
public class BinderFeedVO {

    public String objectId;
    public String itemId;

    public BinderFeedVO() {
    }

    public void copyFrom(BinderFeed feed) {
        objectId = feed.getObjectId();
        itemId = feed.getId();
    }

    public BinderFeed toBinderFeed() {
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(objectId);
        feed.setId(itemId);
        return feed;
    }
}
