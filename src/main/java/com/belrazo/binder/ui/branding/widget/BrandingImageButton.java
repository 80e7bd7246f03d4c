package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An icon button drawn in the branding colour while selected, in its own colours otherwise.
 */
public class BrandingImageButton extends AppCompatImageButton {

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        } else {
            clearColorFilter();
        }
    }
}
