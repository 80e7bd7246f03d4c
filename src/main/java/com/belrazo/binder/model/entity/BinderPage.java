package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.Locale;

/**
 * A page of a file (an object of type "page" under its file): the object id is the binder's, the id the page's.
 * Its "type" is the kind of page (20 document, 30 and 70 video, 40 audio, 60 web link).
 */
public class BinderPage extends EntityBase {

    public static final String TYPE = "page";

    public BinderFile getFile() {
        String fileId = SdkFactory.getBinderSdk().getParentId(mId);
        return fileId == null ? null : wrap(mObjectId, fileId, BinderFile.class);
    }

    public int getType() {
        return getInt("type");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public String getUrl() {
        return getString("url");
    }

    public UserObject getCreator() {
        Object userId = get("creator");
        return userId == null ? null : wrap(null, userId.toString(), UserObject.class);
    }

    public boolean isServerPage() {
        return !isDeleted();
    }

    public int getWidth() {
        return getInt("width");
    }

    public int getHeight() {
        return getInt("height");
    }

    public int getRotation() {
        return getInt("rotation");
    }

    public boolean hasThumbnail() {
        return get("thumbnail_path") != null;
    }

    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    public String getVectorPath() {
        return getString("vector_path");
    }

    public String getVectorUrl() {
        return getString("vector_url");
    }

    public boolean isGif() {
        return getString("name").toLowerCase(Locale.US).endsWith(".gif");
    }

    public BinderResource getOriginalResource() {
        return getEntity("original_resource", BinderResource.class);
    }

    public boolean existOriginalImage() {
        return getOriginalResource() != null;
    }

    /** An audio or video page. */
    public boolean isPlayable() {
        int type = getType();
        return type == 30 || type == 40 || type == 70;
    }

    /** The address of a shared location; "" for other pages. */
    public String getGeoAddress() {
        return getString("geo_address");
    }
}
