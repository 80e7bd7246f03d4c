package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text in the given colour, not underlined; a tap goes to the listener.
 */
public class ClickableSpanNoUnderline extends ClickableSpan {

    public interface OnClickListener {
        void onClick(View widget, ClickableSpanNoUnderline span);
    }

    private final int mColor;
    private final OnClickListener mListener;

    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        mColor = color;
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget, this);
        }
    }
}
