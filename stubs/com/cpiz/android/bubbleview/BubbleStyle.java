package com.cpiz.android.bubbleview;

import android.view.View;

/**
 * Stand-in (the bubble-view library is not served by any registry): what a view that draws a bubble with an arrow
 * offers, so that BubblePopupWindow can point the arrow at the popup's anchor.
 */
public interface BubbleStyle {

    /** The side of the bubble the arrow sticks out of, towards the anchor. */
    enum ArrowDirection {
        None, Left, Up, Right, Down
    }

    /** Where along its side the arrow stands: facing the anchor's centre, or at the middle of the side. */
    enum ArrowPosPolicy {
        TargetCenter, SelfCenter
    }

    /** The side the arrow sticks out of. */
    void setArrowDirection(ArrowDirection value);

    /** The side the arrow sticks out of. */
    ArrowDirection getArrowDirection();

    /** The arrow's height in pixels. */
    void setArrowHeight(float value);

    /** The arrow's height in pixels. */
    float getArrowHeight();

    /** The arrow's width in pixels. */
    void setArrowWidth(float value);

    /** The arrow's width in pixels. */
    float getArrowWidth();

    /** Where along its side the arrow stands. */
    void setArrowPosPolicy(ArrowPosPolicy value);

    /** Where along its side the arrow stands. */
    ArrowPosPolicy getArrowPosPolicy();

    /** The arrow's offset along its side, in pixels. */
    void setArrowPosDelta(float value);

    /** The arrow's offset along its side, in pixels. */
    float getArrowPosDelta();

    /** Points the arrow at the view with this id. */
    void setArrowTo(int id);

    /** Points the arrow at this view. */
    void setArrowTo(View v);

    /** The view the arrow points at. */
    View getArrowTo();

    /** The bubble's fill colour. */
    void setFillColor(int value);

    /** The bubble's fill colour. */
    int getFillColor();

    /** The bubble's border colour. */
    void setBorderColor(int value);

    /** The bubble's border colour. */
    int getBorderColor();

    /** The bubble's border width in pixels. */
    void setBorderWidth(float value);

    /** The bubble's border width in pixels. */
    float getBorderWidth();

    /** The space between the border and the fill, in pixels. */
    void setFillPadding(float value);

    /** The space between the border and the fill, in pixels. */
    float getFillPadding();

    /** The four corner radii in pixels. */
    void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft);

    /** One radius for all four corners, in pixels. */
    void setCornerRadius(float value);

    /** The top-left corner radius. */
    float getCornerTopLeftRadius();

    /** The top-right corner radius. */
    float getCornerTopRightRadius();

    /** The bottom-left corner radius. */
    float getCornerBottomLeftRadius();

    /** The bottom-right corner radius. */
    float getCornerBottomRightRadius();

    /** Redraws the bubble after its settings changed. */
    void requestUpdateBubble();

    /** The content's padding inside the bubble. */
    void setPadding(int left, int top, int right, int bottom);

    /** The content's left padding. */
    int getPaddingLeft();

    /** The content's top padding. */
    int getPaddingTop();

    /** The content's right padding. */
    int getPaddingRight();

    /** The content's bottom padding. */
    int getPaddingBottom();
}
