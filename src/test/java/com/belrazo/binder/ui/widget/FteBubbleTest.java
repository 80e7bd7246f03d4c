/*
 * Shows the share tip as a bubble popup pointing at a known anchor view and checks where the popup
 * window lands. It then sends a touch to the popup, which, with cancel-on-touch on, closes it and
 * calls the dismiss listener.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FteBubbleTest {

    @Test
    public void theShareTipShowsRightOfAndAboveItsAnchorAndATouchDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // A 40 by 40 anchor is placed 100 px from the left and 500 px down, leaving room above it
        // for the bubble.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.leftMargin = 100;
        params.topMargin = 500;
        activity.setContentView(anchor, params);
        // Idling the main looper lets layout run, so getLocationInWindow reports the anchor's
        // laid-out position rather than zeros.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);

        View content = LayoutInflater.from(activity).inflate(R.layout.bubble_share_content, null);
        FteBubble bubble = (FteBubble) content.findViewById(R.id.bubble_layout);
        BubblePopupWindow popup = new BubblePopupWindow(content, bubble);
        popup.setCancelOnTouch(true);
        final boolean[] dismissed = new boolean[1];
        popup.setOnDismissListener(() -> dismissed[0] = true);
        // The assertions below fix what this position and the -10 and -20 offsets must produce for
        // the popup window's x and y.
        popup.showArrowTo(anchor, new RelativePos(2, 1), -10, -20);

        assertTrue(popup.isShowing() && bubble.isShown());
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        // Anchor left plus its 40 px width minus 10; for an anchor at window x 100 the popup's x
        // must be 130.
        assertEquals(at[0] + 40 - 10, window.x);
        // Anchor top minus the bubble's measured height plus 20; the popup sits above the anchor
        // and overlaps it by 20 px.
        assertEquals(at[1] - content.getMeasuredHeight() + 20, window.y);

        // An ACTION_DOWN at (1,1) on the popup's root view is enough, because
        // setCancelOnTouch(true) was set before showing.
        content.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());
        assertTrue(dismissed[0]);
    }
}
