/*
 * Checks that MXAdapterLinearLayout mirrors a RecyclerView.Adapter as direct children. Setting the
 * adapter adds one bound child per item. Insert, remove and change notifications update those
 * children in place, and setting a null adapter removes them all.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MXAdapterLinearLayoutTest {

    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }
        public int getItemCount() { return items.size(); }
    };

    /**
     * Joins the children's texts in order, so the three starting items read "abc".
     */
    private String texts(ViewGroup layout) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            shown.append(((TextView) layout.getChildAt(i)).getText());
        }
        return shown.toString();
    }

    @Test
    public void childrenFollowTheAdapterInPlace() {
        MXAdapterLinearLayout layout = new MXAdapterLinearLayout(Robolectric.buildActivity(Activity.class).setup().get());
        layout.setAdapter(adapter);
        assertEquals("abc", texts(layout));
        // The view holder kept for position 1 owns exactly the child view at index 1.
        assertSame(layout.getChildAt(1), layout.getViewHolderAt(1).itemView);

        // Trace: [a,b,c] becomes [a,x,b,c] after the insert, then [a,x,b] after removing index 3,
        // then [z,x,b] after the change, which reads "zxb".
        items.add(1, "x");
        adapter.notifyItemInserted(1);
        items.remove(3);
        adapter.notifyItemRemoved(3);
        // Kept to show that notifyItemChanged rebinds the existing first child instead of swapping
        // in a new view.
        TextView first = (TextView) layout.getChildAt(0);
        items.set(0, "z");
        adapter.notifyItemChanged(0);
        assertEquals("zxb", texts(layout));
        assertSame(first, layout.getChildAt(0));

        // Clearing the adapter must drop every child view.
        layout.setAdapter(null);
        assertEquals(0, layout.getChildCount());
    }
}
