package com.belrazo.binder.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the rows an adapter made, so that their images can be let go of when the list goes away.
 */
public class ImageRecycler {

    private static final Map<Object, List<View>> ROWS = new WeakHashMap<>();

    /** Registers a row of the adapter. */
    public static void addAdapterView(Object adapter, View view) {
        List<View> views = ROWS.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            ROWS.put(adapter, views);
        }
        views.add(view);
    }

    /** Drops the images of every row of the adapter, and the rows. */
    public static void recycleAdapterView(Object adapter) {
        List<View> views = adapter == null ? null : ROWS.remove(adapter);
        if (views != null) {
            for (View view : views) {
                recycle(view);
            }
        }
    }

    private static void recycle(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
