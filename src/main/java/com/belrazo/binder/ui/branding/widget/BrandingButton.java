/*
 * Button whose text takes the organisation's branding colour, read once from the OrgBranding
 * singleton at inflation; a later branding change does not recolour it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A button in the org's branding colour.
 */
public class BrandingButton extends AppCompatButton {

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }
}
