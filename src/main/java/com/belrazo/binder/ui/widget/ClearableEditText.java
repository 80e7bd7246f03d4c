package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belrazo.binder.R;

/**
 * A text field with a clear button at its end while it holds text. It tells its listener each time its text
 * becomes another, and when the button clears it.
 */
public class ClearableEditText extends EditText {

    public interface OnEventListener {
        void onTextCleared();

        void onTextChanged(String newText);
    }

    private OnEventListener listener;
    private String lastText = "";

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanged(s.toString());
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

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

    /** Shows the clear button while there is text, and tells the listener when the text is another. */
    private void textChanged(String text) {
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                text.isEmpty() ? null : ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_text), null);
        if (!text.equals(lastText)) {
            lastText = text;
            if (listener != null) {
                listener.onTextChanged(text);
            }
        }
    }
}
