/*
 * Checks BaseViewHolder's click handling inside a real RecyclerView. Clicking a row calls
 * onItemClick with that row's adapter position. A long press returns false, leaving the event
 * unconsumed, and stores a marker string and the position as two tags on the row view.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseViewHolderTest {

    /**
     * Written only by the holder's onItemClick. The starting value of -1 makes a missing callback
     * fail the position assertion.
     */
    private int clickedPosition = -1;

    @Test
    public void aClickReportsThePositionAndALongPressTagsTheViewUnconsumed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(new TextView(parent.getContext())) {
                    public void onBindViewHolder(int position) { ((TextView) itemView).setText("row " + position); }
                    public void onItemClick(View v, int position) { clickedPosition = position; }
                };
            }
            // Binding is forwarded to the holder's own onBindViewHolder, which sets the row's
            // text.
            public void onBindViewHolder(BaseViewHolder holder, int position) { holder.onBindViewHolder(position); }
            public int getItemCount() { return 3; }
        });
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its row children.
        // Without this, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The second child is the row at adapter position 1, which is the value the click and the
        // tag must report.
        View row = list.getChildAt(1);
        row.performClick();
        assertEquals(1, clickedPosition);
        // performLongClick returns whether the long press was consumed; false means the holder
        // handled it without consuming it.
        assertFalse(row.performLongClick());
        assertEquals("item_view", row.getTag(R.id.tag_key_1));
        assertEquals(1, row.getTag(R.id.tag_key_2));
    }
}
