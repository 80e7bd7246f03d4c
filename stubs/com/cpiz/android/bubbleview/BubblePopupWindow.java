package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in (the bubble-view library is not served by any registry): a popup that shows its content next to an
 * anchor, with the bubble's arrow pointed at the anchor, and dismisses on a touch when asked to.
 */
public class BubblePopupWindow extends PopupWindow {

    private final View contentView;
    private final BubbleStyle bubble;
    private boolean cancelOnTouch;

    /** The content to show and the bubble inside it. */
    public BubblePopupWindow(View contentView, BubbleStyle bubble) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        this.bubble = bubble;
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /** Whether any touch on the popup dismisses it. */
    public void setCancelOnTouch(boolean cancel) {
        cancelOnTouch = cancel;
    }

    /** Whether a touch outside the popup dismisses it. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
    }

    /**
     * Shows the popup at the position next to the anchor; the margins move it further from the anchor (negative
     * margins bring it over the anchor).
     */
    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = place(pos.horizontal, at[0], anchor.getWidth(), width, marginH);
        int y = place(pos.vertical, at[1], anchor.getHeight(), height, marginV);
        bubble.setArrowTo(anchor);
        bubble.setArrowDirection(pos.vertical == 1 ? BubbleStyle.ArrowDirection.Down
                : pos.vertical == 2 ? BubbleStyle.ArrowDirection.Up
                : pos.horizontal == 1 ? BubbleStyle.ArrowDirection.Right
                : pos.horizontal == 2 ? BubbleStyle.ArrowDirection.Left : BubbleStyle.ArrowDirection.None);
        bubble.requestUpdateBubble();
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /** The popup's start on one axis, for the anchor's start and size and the popup's size. */
    private static int place(int relation, int anchorStart, int anchorSize, int size, int margin) {
        switch (relation) {
            case 1:
                return anchorStart - size - margin;
            case 2:
                return anchorStart + anchorSize + margin;
            case 3:
                return anchorStart + margin;
            case 4:
                return anchorStart + anchorSize - size - margin;
            default:
                return anchorStart + (anchorSize - size) / 2;
        }
    }
}
