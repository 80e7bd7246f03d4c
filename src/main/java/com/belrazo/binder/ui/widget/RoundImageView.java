/*
 * Clips an image view's drawing to a rounded rectangle the size of the view, with its own radius
 * at each corner. setRadius fills the radius array and asks for a redraw, and onDraw rebuilds the
 * clip path from that array on every draw before the image is drawn.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image clipped to a rectangle with its own radius at each corner.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Radii as the (x, y) pairs Path.addRoundRect takes, in the order top-left, top-right,
     * bottom-right, bottom-left; they are all zero, so the corners are square, until setRadius
     * runs.
     */
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        float[] corners = {leftTop, rightTop, rightBottom, leftBottom};
        for (int i = 0; i < 4; i++) {
            // Each corner gets the same x and y radius, so each corner is a circular arc; for
            // example, setRadius(8, 8, 0, 0) gives {8, 8, 8, 8, 0, 0, 0, 0}.
            mRadii[2 * i] = corners[i];
            mRadii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is built anew on each draw so that it follows the view's current size.
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadii, Path.Direction.CW);
        // save and restore keep the clip from reaching drawing done after this view.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
