/*
 * Appends a localized edited marker to a styled text in place and returns that same builder.
 */
package com.belrazo.binder.ui.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Marks an edited text: " (Edited)" after it, smaller and grey.
 */
public final class EditTagUtil {

    private EditTagUtil() {
    }

    public static CharSequence getEditTagString(SpannableStringBuilder text) {
        // Keeping the old length lets both spans cover only the appended marker, so the original
        // text keeps its own styling.
        int start = text.length();
        text.append(" (").append(ApplicationDelegate.getString(R.string.Edited)).append(")");
        // 0.8f draws the marker at four fifths of the surrounding text size.
        text.setSpan(new RelativeSizeSpan(0.8f), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxCommon3)), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
