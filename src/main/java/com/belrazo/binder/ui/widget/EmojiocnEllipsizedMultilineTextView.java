package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * A text view that shows emoji and cuts text longer than its lines off with an ellipsis at the end.
 */
public class EmojiocnEllipsizedMultilineTextView extends EmojiconTextView {

    public EmojiocnEllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
