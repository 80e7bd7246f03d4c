/*
 * Image view that tints its icon by state: the disabled colour while disabled, else the activated
 * colour while activated, else the default colour. Every colour setter and every activated or
 * enabled change recomputes the tint through applyTint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An icon tinted by its state: the activated colour (the branding colour unless set) while activated, the disabled
 * colour while disabled, else the default colour (the icon's own unless set).
 */
public class BrandingStateImageView extends AppCompatImageView {

    /**
     * Colours are kept as ints where 0 means unset, which leaves the icon untinted; an unset
     * activated colour falls back to the branding colour instead.
     */
    private int mDefaultColor;
    private int mActivateColor;
    private int mDisableColor;

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
        applyTint();
    }

    public void setActivateDefaultColor(int color) {
        mActivateColor = color;
        applyTint();
    }

    public void setDisableDefaultColor(int color) {
        mDisableColor = color;
        applyTint();
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        applyTint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyTint();
    }

    private void applyTint() {
        // Disabled wins over activated; for example, enabled and activated with mActivateColor 0
        // gives the branding colour.
        int color = !isEnabled() ? mDisableColor
                : isActivated() ? (mActivateColor != 0 ? mActivateColor : OrgBranding.getInstance().getBrandingColor())
                : mDefaultColor;
        if (color == 0) {
            clearColorFilter();
        } else {
            // Multiplying by 0xFF000000 zeroes each pixel's RGB and then adds color's RGB, so the
            // icon's shape is filled solid with color.
            setColorFilter(new LightingColorFilter(0xFF000000, color));
        }
    }
}
