/*
 * Exercises ListViewLayout with a sectioned UITableViewAdapter. Each row of each section becomes
 * one child, in section order, and a click reports that row's IndexPath. notifyDataSetChanged
 * rebinds the existing children in place, while notifyDataSetInvalidated rebuilds them, so rows
 * added meanwhile appear.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewLayoutTest {

    /**
     * Two sections, with rows "a","b" and "c". Mutable lists let the test edit the data between
     * refreshes.
     */
    private final List<List<String>> sections = new ArrayList<>(Arrays.asList(
            new ArrayList<>(Arrays.asList("a", "b")), new ArrayList<>(Arrays.asList("c"))));

    private final UITableViewAdapter<UITableItemView> adapter = new UITableViewAdapter<UITableItemView>() {
        public int numberOfSections() { return sections.size(); }
        public int numberOfRowsInSection(int section) { return sections.get(section).size(); }
        public UITableItemView newCell(Context context, IndexPath indexPath) { return new UITableItemView(context); }
        // The row's text goes into the content description, so the assertions can tell which row a
        // child shows.
        public void bindCell(UITableItemView cell, IndexPath path) {
            cell.setContentDescription(sections.get(path.getSection()).get(path.getRow()));
        }
    };

    @Test
    public void rowsShowClickAndRefresh() {
        ListViewLayout list = new ListViewLayout(Robolectric.buildActivity(Activity.class).setup().get());
        list.setAdapter(adapter);
        // Two rows plus one row gives 3 children; index 2 is section 1, row 0, showing "c".
        assertEquals(3, list.getChildCount());
        assertEquals("c", list.getChildAt(2).getContentDescription());

        final IndexPath[] clicked = new IndexPath[1];
        list.setOnCellClickListener((view, indexPath) -> clicked[0] = indexPath);
        // Clicking the third child must report section 1 and row 0, not a flat index of 2.
        list.getChildAt(2).performClick();
        assertEquals(1, clicked[0].getSection());
        assertEquals(0, clicked[0].getRow());

        View first = list.getChildAt(0);
        sections.get(0).set(0, "a2");
        list.notifyDataSetChanged();
        // The same view object remains at index 0, so a change notification rebinds it rather than
        // replacing it.
        assertSame(first, list.getChildAt(0));
        assertEquals("a2", first.getContentDescription());

        sections.get(1).add("d");
        list.notifyDataSetInvalidated();
        // After adding "d", section 1 has two rows, giving 2 + 2 = 4 children, with "d" at index
        // 3.
        assertEquals(4, list.getChildCount());
        assertEquals("d", list.getChildAt(3).getContentDescription());
    }
}
