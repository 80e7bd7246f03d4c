package com.belrazo.binder.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps the rows an adapter made, to let go of their images when the adapter's list goes away.
 */
public class ImageRecycler {

    private static final WeakHashMap<Adapter, List<View>> rows = new WeakHashMap<>();

    public static void addAdapterView(Adapter adapter, View row) {
        List<View> views = rows.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            rows.put(adapter, views);
        }
        views.add(row);
    }

    /** Clears the images of the adapter's rows and forgets them. */
    public static void recycleAdapterView(Adapter adapter) {
        List<View> views = rows.remove(adapter);
        if (views != null) {
            for (View view : views) {
                clearImages(view);
            }
        }
    }

    private static void clearImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearImages(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
