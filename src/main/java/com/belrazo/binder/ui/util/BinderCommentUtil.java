package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * What a comment reads as.
 */
public final class BinderCommentUtil {

    private BinderCommentUtil() {
    }

    /** The text of the comment; "[Audio]" for a voice comment; "" for none. */
    public static String getComment(BinderComment comment) {
        return isAudioComment(comment) ? "[" + ApplicationDelegate.getString(R.string.audio) + "]"
                : getNormalComment(comment);
    }

    /** A voice comment. */
    public static boolean isAudioComment(BinderComment comment) {
        return comment != null && comment.hasMedia();
    }

    /** The plain text of the comment; "" for none. */
    public static String getNormalComment(BinderComment comment) {
        return comment == null ? "" : comment.getText();
    }
}
