package com.belrazo.binder.ui.vo;

/**
 * A node of the search results tree: a section root, or an item under one with the object it stands for.
 */
public class SearchResult {

    public enum E_SearchItemType {
        ItemContact
    }

    public enum E_SearchSectionType {
        SectionBinder,
        SectionContact
    }

    public Object itemObject;
    public E_SearchItemType itemType;
    public E_SearchSectionType sectionType;

    private final String title;
    private final int level;
    private int childCount;

    /**
     * An item (or root) with its id and its parent's, at its level in the tree. The flags say how a tree view
     * would draw it (a leaf, expanded, checked); this list draws every item alike.
     */
    public SearchResult(int id, String title, boolean leaf, boolean expanded, int parentId, int level,
                        boolean checked) {
        this.title = title;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
