package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The search results as a tree: a binders root and a contacts root, each a section; the rows are the items of the
 * contacts section, one title each.
 */
public class SearchResultsAdapter extends BaseAdapter {

    private static final int BINDERS_ROOT_ID = 0;
    private static final int CONTACTS_ROOT_ID = 1;

    private final Context context;
    private final SearchResult bindersRoot = newRoot(BINDERS_ROOT_ID, SearchResult.E_SearchSectionType.SectionBinder);
    private final SearchResult contactsRoot = newRoot(CONTACTS_ROOT_ID, SearchResult.E_SearchSectionType.SectionContact);
    private final List<SearchResult> contactsSection = new ArrayList<>();
    private int nextId = CONTACTS_ROOT_ID + 1;

    public SearchResultsAdapter(Context context) {
        this.context = context;
    }

    private static SearchResult newRoot(int id, SearchResult.E_SearchSectionType sectionType) {
        SearchResult root = new SearchResult(id, null, false, true, -1, 0, false);
        root.sectionType = sectionType;
        return root;
    }

    /** The items of the contacts section, live: what is added to it shows once the list is refreshed. */
    public List<SearchResult> getContactsSection() {
        return contactsSection;
    }

    /** A fresh item id on every call. */
    public int getNextId() {
        return nextId++;
    }

    public int getContactRootId() {
        return CONTACTS_ROOT_ID;
    }

    public SearchResult getBindersRoot() {
        return bindersRoot;
    }

    public SearchResult getContactsRoot() {
        return contactsRoot;
    }

    /** Sorts the contacts section by title, whatever the case, and refreshes the list. */
    public void sortContactSection() {
        Collections.sort(contactsSection, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult a, SearchResult b) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });
        notifyDataSetChanged();
    }

    /** Empties every section and refreshes the list. */
    public void clearAll() {
        contactsSection.clear();
        contactsRoot.setChildCount(0);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactsSection.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return contactsSection.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return convertView;
    }
}
