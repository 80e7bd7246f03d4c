/*
 * Auto-complete field for @-mentions. Filtering runs only on the text after the last '@', and a
 * chosen suggestion replaces that part. performFiltering passes the '@'-prefixed fragment to an
 * optional listener and to the normal filter, and closes the dropdown when there is no '@'.
 * replaceText keeps everything before the last '@' and appends the chosen text plus a trailing
 * space.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

public class AutoMentionedTextView extends AppCompatAutoCompleteTextView {

    private OnAutoMentionedListener mentionListener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        mentionListener = listener;
    }

    private void init() {
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.d("AutoMentionedTextView", " replaceText(), " + text);
        String typed = super.getText().toString();
        // Uses the whole field text rather than the cursor position, so the last '@' anywhere in
        // the text is the one replaced.
        int index = typed.lastIndexOf('@');
        if (index != -1 && !TextUtils.isEmpty(text)) {
            typed = typed.substring(0, index);
            // Example: typed "hi @jo" and suggestion " john " give "hi @john "; the trailing space
            // ends the mention.
            super.replaceText(String.format("%s@%s ", typed, text.toString().trim()));
        } else {
            super.replaceText(text);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = " + text + ", keyCode = " + keyCode);
        String typed = text.toString();
        int index = typed.lastIndexOf('@');
        if (index != -1) {
            // The fragment keeps its '@', e.g. "hi @jo" filters on "@jo", so the adapter's filter
            // and the listener receive the '@' too.
            String filterString = typed.substring(index);
            if (mentionListener != null)
                mentionListener.onPerformFiltering(filterString);

            super.performFiltering(filterString, keyCode);
        } else {
            dismissDropDown();
        }
    }

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence text);
    }
}
