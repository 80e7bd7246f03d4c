package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.R;

/**
 * Chooses a page of a binder, as SelectFilesFragment chooses a file; the page's id goes on as "page_id".
 */
public class SelectPageFragment extends SelectFilesFragment {

    public SelectPageFragment() {
        super("page", R.string.Select_Page);
    }
}
