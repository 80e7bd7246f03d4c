/*
 * Checks mention completion in AutoMentionedTextView. replaceText swaps only the text after the
 * last '@' for the chosen completion. Filtering passes the listener only the part from the last
 * '@' on, and does not call it when the text has no '@'.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoMentionedTextViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickingACompletionReplacesTheTextAfterTheLastAt() {
        AutoMentionedTextView view = new AutoMentionedTextView(activity);
        view.setText("hi @bob and @jo");
        // Only "jo" after the final '@' is replaced; the earlier "@bob" stays as it was.
        view.replaceText("john ");
        assertEquals("hi @bob and @john ", view.getText().toString());
    }

    @Test
    public void onlyTextAfterTheLastAtIsFiltered() {
        AutoMentionedTextView view = new AutoMentionedTextView(activity);
        // A one-element array lets the lambda record its argument while the variable itself stays
        // effectively final.
        final CharSequence[] filtered = new CharSequence[1];
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"@john"}));
        view.setOnAutoMentionedListener(text -> filtered[0] = text);
        view.performFiltering("no mention", 0);
        // Text without any '@' must not reach the listener, so the slot is still null.
        assertNull(filtered[0]);
        view.performFiltering("hi @bob and @jo", 0);
        assertEquals("@jo", filtered[0]);
    }
}
