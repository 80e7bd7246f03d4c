package com.belrazo.binder.ui.importer;

import android.view.View;

/**
 * One cell of the add-file panel: its label, icon and what a tap does.
 */
public class AddFileEntry {
    /** The id of an entry the host app added (none of the panel's own ids). */
    public static final int EXTRA_ID = -1;

    private final int id;
    private final String label;
    private final int iconResId;
    private final View.OnClickListener onClickListener;

    public AddFileEntry(int id, String label, int iconResId, View.OnClickListener onClickListener) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.onClickListener = onClickListener;
    }

    /** An entry of the host app's. */
    public AddFileEntry(String label, int iconResId, View.OnClickListener onClickListener) {
        this(EXTRA_ID, label, iconResId, onClickListener);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
