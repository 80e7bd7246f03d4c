package com.belrazo.binder.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets go of the pictures of list rows: the rows an adapter made are registered, and dropped with their images
 * when the adapter goes.
 */
public final class ImageRecycler {

    private static final Map<Object, List<View>> ROWS = new WeakHashMap<>();

    private ImageRecycler() {
    }

    public static void addAdapterView(Object adapter, View row) {
        List<View> rows = ROWS.get(adapter);
        if (rows == null) {
            rows = new ArrayList<>();
            ROWS.put(adapter, rows);
        }
        rows.add(row);
    }

    /** Clears the images of every row the adapter made. */
    public static void recycleAdapterView(Object adapter) {
        List<View> rows = ROWS.remove(adapter);
        if (rows != null) {
            for (View row : rows) {
                recycle(row);
            }
        }
    }

    public static void recycle(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    /** Clears the images in the view and its children. */
    public static void recycle(View view) {
        if (view instanceof ImageView) {
            recycle((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycle(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
