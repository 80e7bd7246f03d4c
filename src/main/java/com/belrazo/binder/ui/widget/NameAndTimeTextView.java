package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * The sender's name and the time of a chat row on one line ("name - time", or the time alone), each in its colour.
 */
public class NameAndTimeTextView extends AppCompatTextView {

    private int mNameColor;
    private int mTimeColor;

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNameColor = getCurrentTextColor();
        mTimeColor = getCurrentTextColor();
    }

    public void setNameTextColor(int color) {
        mNameColor = color;
    }

    public void setTimeTextColor(int color) {
        mTimeColor = color;
    }

    public void setValues(String name, String time) {
        SpannableString text = new SpannableString(name + time);
        text.setSpan(new ForegroundColorSpan(mNameColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(mTimeColor), name.length(), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }

    /** The width the text takes, in pixels. */
    public int getRealWidth() {
        return (int) Math.ceil(getPaint().measureText(getText().toString())) + getPaddingLeft() + getPaddingRight();
    }
}
