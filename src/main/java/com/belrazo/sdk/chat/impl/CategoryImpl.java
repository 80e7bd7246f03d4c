package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

/**
 * A category the user files chats under, over the user's category object on the server.
 */
public class CategoryImpl implements Category {

    private final UserCategory category;

    public CategoryImpl(UserCategory category) {
        this.category = category;
    }

    public UserCategory getUserCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryImpl && category.getId().equals(((CategoryImpl) o).category.getId());
    }

    @Override
    public int hashCode() {
        return category.getId().hashCode();
    }
}
