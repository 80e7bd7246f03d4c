/*
 * A RelativeLayout that meets the BubbleStyle contract without keeping any bubble state: each
 * setter discards its argument, each getter returns null or zero, and requestUpdateBubble does
 * nothing. The padding methods are overridden the same way, so padding passed through setPadding
 * is dropped and any caller reading padding through these getters sees 0.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cpiz.android.bubbleview.BubbleStyle;

/**
 * Holds no fields of its own; every BubbleStyle value reported here is a fixed default rather than
 * something previously set.
 */
public class FteBubble extends RelativeLayout implements BubbleStyle {

    public FteBubble(Context context) {
        super(context);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FteBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The direction is dropped, so getArrowDirection still returns null after this call.
     */
    @Override
    public void setArrowDirection(ArrowDirection value) {

    }

    @Override
    public ArrowDirection getArrowDirection() {
        return null;
    }

    @Override
    public void setArrowHeight(float value) {

    }

    @Override
    public float getArrowHeight() {
        return 0;
    }

    @Override
    public void setArrowWidth(float value) {

    }

    @Override
    public float getArrowWidth() {
        return 0;
    }

    @Override
    public void setArrowPosPolicy(ArrowPosPolicy value) {

    }

    @Override
    public ArrowPosPolicy getArrowPosPolicy() {
        return null;
    }

    @Override
    public void setArrowPosDelta(float value) {

    }

    @Override
    public float getArrowPosDelta() {
        return 0;
    }

    /**
     * Neither setArrowTo overload records its target, so getArrowTo returns null whatever was
     * passed.
     */
    @Override
    public void setArrowTo(int id) {

    }

    @Override
    public void setArrowTo(View v) {

    }

    @Override
    public View getArrowTo() {
        return null;
    }

    @Override
    public void setFillColor(int value) {

    }

    @Override
    public int getFillColor() {
        return 0;
    }

    @Override
    public void setBorderColor(int value) {

    }

    @Override
    public int getBorderColor() {
        return 0;
    }

    @Override
    public void setBorderWidth(float value) {

    }

    @Override
    public float getBorderWidth() {
        return 0;
    }

    @Override
    public void setFillPadding(float value) {

    }

    @Override
    public float getFillPadding() {
        return 0;
    }

    /**
     * Both corner setters discard their radii; each corner getter below returns 0.
     */
    @Override
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {

    }

    @Override
    public void setCornerRadius(float value) {

    }

    @Override
    public float getCornerTopLeftRadius() {
        return 0;
    }

    @Override
    public float getCornerTopRightRadius() {
        return 0;
    }

    @Override
    public float getCornerBottomLeftRadius() {
        return 0;
    }

    @Override
    public float getCornerBottomRightRadius() {
        return 0;
    }

    /**
     * Triggers no redraw or relayout, since no bubble values are kept to apply.
     */
    @Override
    public void requestUpdateBubble() {

    }

    /**
     * Overrides View.setPadding with an empty body, so the values are never passed to the
     * superclass.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {

    }

    /**
     * Returns 0 regardless of any padding the View superclass may hold, for example from layout
     * attributes; the other three padding getters do the same.
     */
    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }
}
