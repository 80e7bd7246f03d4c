package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A cell of a table: the view a UITableViewAdapter makes for a row and binds again when the row changes.
 */
public class UITableItemView extends FrameLayout {

    public UITableItemView(Context context) {
        super(context);
    }
}
