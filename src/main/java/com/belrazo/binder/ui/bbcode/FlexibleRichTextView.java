/*
 * Renders chat text written in BBCode as styled, clickable text. setText escapes the text as HTML,
 * rewrites each BBCode tag to HTML with regular expressions, and lets Html.fromHtml build the
 * spans. It then swaps each button link for a span that reports to the listener instead of opening
 * a URL. Link and button taps need the movement method that setLinkClickable sets; other taps and
 * long presses on the view go to the same listener.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.EditTagUtil;

/**
 * A message in rich text: BBCode ([b], [i], [u], [s], [code], [quote], [url], [url=...], [color=...]) drawn as styled text, with
 * links, and the "edited" mark when the text ends with {@link #EDIT_TAG}. A bot's button,
 * [button=action|postback data|user id]text[/button], is a link that hands the view, tagged with the button's action,
 * postback data, text and user id (tag keys 1 to 4), to the listener's onMxButtonClick.
 */
public class FlexibleRichTextView extends AppCompatTextView {

    public static final int NORMAL_STYLE = 0;
    /** Added after the text of an edited message. */
    public static final String EDIT_TAG = "~!@#_EDIT_TAG_~!@#";

    /**
     * A made-up link scheme that marks a button's href, so setText can find it again after
     * Html.fromHtml.
     */
    private static final String BUTTON = "mxbutton:";
    /**
     * Applied in this order over the whole text. The button pattern takes an action and postback
     * data that contain no '|' or ']', and a user id that contains no ']'.
     */
    private static final String[][] TAGS = {
            {"\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"\\[s\\](.*?)\\[/s\\]", "<strike>$1</strike>"},
            {"\\[code\\](.*?)\\[/code\\]", "<tt>$1</tt>"},
            {"\\[quote\\](.*?)\\[/quote\\]", "<blockquote>$1</blockquote>"},
            {"\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            {"\\[color=([^\\]]+)\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>"},
            {"\\[button=([^|\\]]*\\|[^|\\]]*\\|[^\\]]*)\\](.*?)\\[/button\\]", "<a href=\"" + BUTTON + "$1|$2\">$2</a>"},
    };

    public interface OnViewClickListener {
        void onMxButtonClick(View v);

        void onRootViewClick(View v);

        void onAttClick(Attachment att);

        void onImgClick(ImageView iv);

        void onQuoteButtonClick(View v, boolean isChecked);

        boolean onRootViewLongClick(View v);
    }

    private OnViewClickListener mListener;
    private int mButtonStyle = NORMAL_STYLE;
    private boolean mHighLightMentionMe;
    private boolean mImgClickable;

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap on the view outside any link goes to onRootViewClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRootViewClick(v);
                }
            }
        });
    }

    /** Draws the BBCode text. */
    public void setText(String text) {
        String source = text == null ? "" : text;
        // The marker is cut off before escaping so it is never drawn; the mark is added back at
        // the end through EditTagUtil.
        boolean edited = source.endsWith(EDIT_TAG);
        if (edited) {
            source = source.substring(0, source.length() - EDIT_TAG.length());
        }
        // Escaping first stops user text from forming HTML tags, while BBCode's square brackets
        // pass through unchanged to the patterns.
        String html = TextUtils.htmlEncode(source).replace("\n", "<br>");
        for (String[] tag : TAGS) {
            // (?s) lets a tag's content span line terminators that were not turned into <br>, such
            // as a lone \r.
            html = html.replaceAll("(?s)" + tag[0], tag[1]);
        }
        // trimEnd drops trailing whitespace, such as the break left when the text ends in a
        // newline.
        SpannableStringBuilder shown = new SpannableStringBuilder(trimEnd(Html.fromHtml(html)));
        for (URLSpan link : shown.getSpans(0, shown.length(), URLSpan.class)) {
            if (link.getURL().startsWith(BUTTON)) {
                // Example: [button=reply|yes|u1]Yes[/button] gives the href
                // "mxbutton:reply|yes|u1|Yes", which splits into reply, yes, u1, Yes.
                final String[] button = link.getURL().substring(BUTTON.length()).split("\\|", 4);
                shown.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Following the example, key 1 gets reply, key 2 gets yes, key 3 gets the
                        // text Yes and key 4 gets the user id u1.
                        widget.setTag(R.id.tag_key_1, button[0]);
                        widget.setTag(R.id.tag_key_2, button[1]);
                        widget.setTag(R.id.tag_key_3, button[3]);
                        widget.setTag(R.id.tag_key_4, button[2]);
                        if (mListener != null) {
                            mListener.onMxButtonClick(widget);
                        }
                    }
                }, shown.getSpanStart(link), shown.getSpanEnd(link), shown.getSpanFlags(link));
                // The new span takes the link's range and flags. Removing the link stops a tap
                // from also opening the made-up URL.
                shown.removeSpan(link);
            }
        }
        super.setText(edited ? EditTagUtil.getEditTagString(shown) : shown);
    }

    private static CharSequence trimEnd(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    public void setButtonStyle(int style) {
        mButtonStyle = style;
    }

    public void setNeedHighLightMentionMe(boolean highlight) {
        mHighLightMentionMe = highlight;
    }

    /** Links in the text open when tapped. */
    public void setLinkClickable(boolean clickable) {
        // Without this movement method, neither links nor buttons respond to taps.
        setMovementMethod(clickable ? LinkMovementMethod.getInstance() : null);
    }

    public void setImgClickable(boolean clickable) {
        mImgClickable = clickable;
    }

    /** Gets taps on the text; a long press goes to it unless a long-click listener is set after. */
    public void setOnViewClickListener(final OnViewClickListener listener) {
        mListener = listener;
        // A null listener also clears the long-click listener. The final parameter is captured, so
        // the long press keeps going to this listener even if mListener changes later.
        setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onRootViewLongClick(v);
            }
        });
    }
}
