package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text field with a clear button at its end while it holds text; its listener hears each change and the clear.
 */
public class ClearableEditText extends AppCompatEditText {

    /** Hears the field's text. */
    public interface OnEventListener {
        void onTextCleared();

        void onTextChanged(String text);
    }

    private OnEventListener listener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearButton(s.length() > 0);
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        showClearButton(false);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** A touch on the clear button empties the field. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            setText("");
            if (listener != null) {
                listener.onTextCleared();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showClearButton(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                show ? ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel) : null, null);
    }
}
