/*
 * Text view whose text colour is set once, at inflation, to the branding colour from the
 * OrgBranding singleton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A text in the org's branding colour.
 */
public class BrandingTextView extends AppCompatTextView {

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }
}
