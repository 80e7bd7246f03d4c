package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import io.github.rockerhieu.emojicon.EmojiconHandler;

/**
 * The chat's input field: an {@link AutoMentionedTextView} that draws the emoji in its text as the emojicon
 * library's images, at the size of the text.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getText() != null) {
            int size = (int) getTextSize();
            EmojiconHandler.addEmojis(getContext(), getText(), size, DynamicDrawableSpan.ALIGN_BASELINE, size, false);
        }
    }
}
