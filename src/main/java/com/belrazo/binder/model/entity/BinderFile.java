package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a binder: the object id is the binder's, the id the file's (an object of type "file": "name", and its
 * pages as children of type "page").
 */
public class BinderFile extends EntityBase {

    public static final String TYPE = "file";

    public String getName() {
        return getString("name");
    }

    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        for (String id : SdkFactory.getBinderSdk().listChildren(mId, BinderPage.TYPE)) {
            pages.add(wrap(mObjectId, id, BinderPage.class));
        }
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** The content the file was uploaded with, or null. */
    public BinderResource getOriginalResource() {
        return getEntity("original_resource", BinderResource.class);
    }
}
