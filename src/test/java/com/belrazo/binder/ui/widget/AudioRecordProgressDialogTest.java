/*
 * Drives the recording dialog's elapsed-time text with Robolectric's main-looper clock. The mm:ss
 * counter advances once a second only between show and dismiss, resetDialog returns it to 00:00,
 * and setMessage replaces the counter with fixed text.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordProgressDialogTest {

    private final AudioRecordProgressDialog dialog =
            AudioRecordProgressDialog.build(Robolectric.buildActivity(Activity.class).setup().get());

    /** Redrawing the text moves Robolectric's clock on a little at each tick, hence the half second. */
    private String shownAfter(double seconds) {
        // Seconds become milliseconds: 3.5 gives 3500 ms, which covers three ticks but not a
        // fourth, hence "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theTimerTicksEachSecondWhileShownAndStopsOnDismiss() {
        assertEquals("00:00", shownAfter(0));
        dialog.show();
        assertEquals("00:03", shownAfter(3.5));
        dialog.dismiss();
        // After dismiss, five more seconds add nothing, so the text stays at "00:03".
        assertEquals("00:03", shownAfter(5));
        dialog.setMessage("Recording");
        assertEquals("Recording", shownAfter(0));
    }

    @Test
    public void resetStartsAgainFromZero() {
        dialog.show();
        assertEquals("00:02", shownAfter(2.5));
        dialog.resetDialog();
        assertEquals("00:00", shownAfter(0));
        // Counting restarts from the reset: 1.5 s covers exactly one tick.
        assertEquals("00:01", shownAfter(1.5));
    }
}
