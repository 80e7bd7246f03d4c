/*
 * Custom action bar built from one inflated layout with a title area and left and right slots. The
 * left side switches between a text button and an image button. The right side flips between a
 * text button, an image button and a container for a caller-supplied view. Colors come from the
 * OrgBranding singleton at construction and again whenever the right button is re-enabled. The
 * backOnLeft flag records whether the left slot currently shows a back-style button. Callers
 * usually pick a left and right mode through the show... methods, or through a
 * SimpleBarConfiguration, then attach one click listener for every button.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Action Bar Controller.
 */
public class ActionBarView extends LinearLayout {
    /**
     * Set true only by the showCustomizedBackButton and showDefaultBackButton paths; the other
     * left-side setups and hideLeftButton reset it to false.
     */
    private boolean backOnLeft;


    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView titleView;
    private ImageView titleImageView;
    /**
     * Child 0 of leftSwitcher is the text button and child 1 the image button, as the
     * setDisplayedChild calls assume.
     */
    private ViewSwitcher leftSwitcher;
    /**
     * Children of rightFlipper are 0 text button, 1 image button, 2 custom container; the index
     * order must match the layout.
     */
    private ViewFlipper rightFlipper;

    private View headerBar;
    private FrameLayout rightCustomContainer;
    private View rootView;

    private void initViews(Context context) {
        // Inflates with this as root, so the layout's views become children of the bar and every
        // lookup below searches them.
        rootView = LayoutInflater.from(context).inflate(R.layout.action_bar_default_v2, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The Calligraphy library applies the bold asset font to the title once at construction.
        CalligraphyUtils.applyFontToTextView(context, titleView,"fonts/ProximaNova-Bold.otf");

        // Single line plus horizontal scrolling makes the END ellipsize take effect, so long
        // titles are cut with an ellipsis instead of wrapping.
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);
        leftSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_left);

        rightFlipper = (ViewFlipper) rootView.findViewById(R.id.vs_right);
        titleImageView = (ImageView) rootView.findViewById(R.id.iv_logo);

        //----update button text color to branding color
        headerBar = rootView.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        // With nav customization on, buttons and title use the nav foreground color. Otherwise
        // only the buttons take the branding color and the title keeps its layout color.
        if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }

        rightCustomContainer = (FrameLayout)rootView.findViewById(R.id.right_customize_view_container);
    }

    public void setHeaderbarBackgroundColor(@ColorInt int color) {
        headerBar.setBackgroundColor(color);
    }

    public void setLeftButtonTextColor(@ColorInt int color) {
        if(leftTextButton != null) {
            leftTextButton.setTextColor(color);
        }
    }

    public void setRightButtonTextColor(@ColorInt int color) {
        if (rightTextButton != null) {
            rightTextButton.setTextColor(color);
        }
    }

    /**
     * Re-enabling restores the same branding choice used at construction; disabling uses
     * R.color.mxCommon4, whereas enableRightButton uses R.color.mxCommon5.
     */
    public void setRightButtonTextEnable(boolean isEnable) {
        if (rightTextButton != null) {
            rightTextButton.setEnabled(isEnable);
            if(isEnable) {
                if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
                } else {
                    rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
                }
            } else {
                rightTextButton.setTextColor(getResources().getColor(R.color.mxCommon4));
            }
        }
    }

    /**
     * One listener is shared by the bar and all five child views, so the listener has to tell them
     * apart by the clicked view's id or tag.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }

    /**
     * If both sides were hidden with INVISIBLE, they are turned GONE so they stop reserving space
     * beside the title; the resource-id overload does not do this.
     */
    public void setTitle(CharSequence text) {
        if (leftSwitcher.getVisibility() == View.INVISIBLE && rightFlipper.getVisibility() == View.INVISIBLE) {
            leftSwitcher.setVisibility(View.GONE);
            rightFlipper.setVisibility(View.GONE);
        }
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.GONE);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        titleImageView.setVisibility(View.GONE);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Shows the image in place of the title text; setTitle reverses the swap.
     */
    public void setTitleImage(@DrawableRes int resId) {
        titleImageView.setImageResource(resId);
        titleImageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Shows image child 1 and clears backOnLeft, since an image button is not treated as a back
     * button.
     */
    public void showLeftButtonAsImage(@DrawableRes int resId) {
        backOnLeft = false;
        leftImageButton.setImageResource(resId);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(1);
    }

    public void showLeftButtonAsNormal(int resId) {
        showLeftButtonAsNormal(resId, null);
    }

    /**
     * Clears any compound drawable a back-button call left on the shared text button, so the
     * chevron does not remain beside the new label.
     */
    public void showLeftButtonAsNormal(int resId, Object tag) {
        AssetManager assetManager = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(assetManager, "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(typeface, Typeface.NORMAL);

        backOnLeft = false;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The tag set here lets a shared click listener recognise this button; the one-argument
        // overload clears it to null.
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void setRightImageButtonPadding(int px) {
        rightImageButton.setPadding(px, px, px, px);
    }

    /**
     * Display the right button as image
     * @param resId image resource
     */
    public void showRightButtonAsImage(int resId) {
        showRightButtonAsImage(resId, 0);
    }

    /**
     * Display the right button as image and set the padding to the button.
     * @param resId image resource
     * @param padding The padding to the button
     */
    public void showRightButtonAsImage(int resId, int padding) {
        rightImageButton.setImageResource(resId);
        rightImageButton.setPadding(padding, padding, padding, padding);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(1);
    }

    public void showRightButtonAsNormal(int resId) {
        showRightButtonAsNormal(resId, null);
    }

    /**
     * Regular weight; showRightButtonAsBold differs only in loading the bold font with BOLD style
     * before the same content step.
     */
    public void showRightButtonAsNormal(int resId, Object tag) {
        AssetManager assetManager = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(assetManager, "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(typeface, Typeface.NORMAL);

        setRightButtonContent(resId, tag);
    }

    public void showRightButtonAsBold(int resId) {
        showRightButtonAsBold(resId, null);
    }

    public void showRightButtonAsBold(int resId, Object tag) {
        AssetManager assetManager = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(assetManager, "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(typeface, Typeface.BOLD);

        setRightButtonContent(resId, tag);
    }

    /**
     * Shared tail of the normal and bold variants: sets label and tag, makes the right side
     * visible and shows text child 0.
     */
    private void setRightButtonContent(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
        rightFlipper.setVisibility(View.VISIBLE);
        rightFlipper.setDisplayedChild(0);
    }

    /**
     * Disabled text uses R.color.mxCommon5; enabled text falls back to the nav foreground or
     * branding color.
     */
    public void enableRightButton(boolean enable) {
        rightTextButton.setEnabled(enable);
        if(!enable) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    public void showLeftButton() {
        leftSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the slot's width so the title stays centered; setTitle(CharSequence) changes
     * this to GONE only when the right side is also invisible.
     */
    public void hideLeftButton() {
        backOnLeft = false;
        leftSwitcher.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        rightFlipper.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightFlipper.setVisibility(View.INVISIBLE);
    }

    /**
     * A null configuration leaves the bar unchanged; otherwise the configuration drives the bar
     * through its public methods.
     */
    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        configuration.configure(this);
    }

    /**
     * Zero means keep the current height. Any other value needs layout params to exist, which
     * means the view has been added to a parent.
     */
    public void setHeight(int height) {
        if (height == 0)
            return;

        getLayoutParams().height = height;
    }

    /**
     * Show white '<' navigator bar
     */
    public void showCustomizedBackButton(int resId) {
        // Defaults to the white back arrow drawable with black text.
        showCustomizedBackButton(R.drawable.white_navigatorbar_back, resId, Color.BLACK);
    }

    public void showCustomizedBackButton(int buttonId, int resId, int textColor) {
        backOnLeft = true;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(buttonId, 0, 0, 0);
        // A resId of 0 or less keeps whatever label the text button already has, while icon, color
        // and visibility still change.
        if (resId > 0) {
            leftTextButton.setText(resId);
        }
        leftTextButton.setTextColor(textColor);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showDefaultBackButton(int resId) {
        showDefaultBackButton(null, resId);
    }

    /**
     * Calls the resource-id path with 0, which sets empty text and a null tag, then writes the
     * given string as the label.
     */
    public void showDefaultBackButton(String text) {
        showDefaultBackButton(0);
        leftTextButton.setText(text);
    }

    public void showDefaultBackButton(Object tag, int resId) {
        backOnLeft = true;
        // The chevron is tinted the same way as the buttons at construction, nav foreground filter
        // if customization is on, else branding filter.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_left);
        if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
            drawable.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        if (resId > 0) {
            leftTextButton.setText(resId);
            // When there is a label, the gap between chevron and text is set to 0 dp; with no
            // label the text is set to empty.
            leftTextButton.setCompoundDrawablePadding(UIDevice.dip2px(getContext(), 0f));
        } else {
            leftTextButton.setText("");
        }
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(View.VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public boolean isBackOnLeft() {
        return backOnLeft;
    }

    /**
     * Switches to custom child 2 even when isShow is false, so hiding still leaves the custom view
     * selected for the next showRightButton.
     */
    public void showRightCustomizeLayout(boolean isShow) {
        rightFlipper.setVisibility(isShow?VISIBLE: INVISIBLE);
        rightFlipper.setDisplayedChild(2);
    }

    public void setRightCustomizeLayout(View view) {
        // Does nothing if the view is null; otherwise it replaces the container's previous content
        // with the new view and shows it.
        if(rightCustomContainer != null && view != null) {
            rightCustomContainer.removeAllViews();
            rightCustomContainer.addView(view);

            showRightCustomizeLayout(true);
        }
    }
}
