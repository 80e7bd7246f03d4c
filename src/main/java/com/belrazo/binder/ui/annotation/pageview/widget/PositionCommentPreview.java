package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The thumbnail of a page with a marker where a position comment sits on it: x and y are in the page's own size,
 * and the thumbnail is turned by the page's rotation (degrees).
 */
public class PositionCommentPreview extends AppCompatImageView {

    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMarkerX = -1;
    private float mMarkerY = -1;

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setColor(0xFFE53935);
    }

    /** The page's thumbnail, and the marker of comment {@code position} at x, y of a page of that size. */
    public void showPositionComment(Bitmap thumbnail, int position, int pageWidth, int pageHeight, float x, float y,
            int rotation) {
        Bitmap shown = thumbnail;
        if (thumbnail != null && rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            shown = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
        }
        setImageBitmap(shown);
        mMarkerX = pageWidth > 0 ? x / pageWidth : -1;
        mMarkerY = pageHeight > 0 ? y / pageHeight : -1;
        invalidate();
    }

    /** The same, with the thumbnail read from a file. */
    public void showPositionComment(String thumbnailPath, int position, int pageWidth, int pageHeight, float x,
            float y, int rotation) {
        showPositionComment(BitmapFactory.decodeFile(thumbnailPath), position, pageWidth, pageHeight, x, y, rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMarkerX >= 0 && mMarkerY >= 0) {
            float radius = getResources().getDisplayMetrics().density * 6;
            canvas.drawCircle(mMarkerX * getWidth(), mMarkerY * getHeight(), radius, mMarkerPaint);
        }
    }
}
