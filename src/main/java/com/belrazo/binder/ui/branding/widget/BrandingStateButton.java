package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * A button in the org's branding colour: its text, or its fill with white text in the meet style.
 */
public class BrandingStateButton extends AppCompatButton {

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(OrgBranding.getInstance().getBrandingColor());
    }

    /** The look of a meet's Join button: filled with the branding colour. */
    public void setMeetStyle() {
        setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
        setTextColor(Color.WHITE);
    }
}
