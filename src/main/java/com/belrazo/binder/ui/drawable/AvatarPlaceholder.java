/*
 * Draws a placeholder avatar: a grey disc as wide as the shorter side of the bounds, with the
 * initials centred in white at a size tied to the radius. Alpha and colour filter go to both
 * paints, so the disc and the letters fade and tint together.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An avatar made of the user's initials: white letters centred on a grey disc that fills the bounds.
 */
public class AvatarPlaceholder extends Drawable {

    private final String initials;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarPlaceholder(String initials) {
        // A null becomes an empty string, so draw shows only the disc.
        this.initials = initials == null ? "" : initials;
        circlePaint.setColor(0xFF9E9E9E);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        textPaint.setTextSize(radius * 0.8f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs' middle sits on the centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the disc stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
