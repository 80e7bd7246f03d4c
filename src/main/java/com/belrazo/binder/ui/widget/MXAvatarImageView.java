/*
 * A FrameLayout that stacks an avatar image with a presence indicator pinned to its bottom-right
 * corner. onMeasure forces the avatar into a square that fits inside the padded area, then
 * setOnlineType sizes the indicator and sets its margins so that it sits on the avatar's circle at
 * the 45-degree point. The picture setters pass the avatar to MXImageLoader.loadAvatar along with
 * either an AvatarPlaceholder built from initials text or a default drawable, while setImageByte
 * loads raw bytes through Glide directly.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.binder.ui.util.MXImageLoader;

public class MXAvatarImageView extends FrameLayout {

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUNDED_RECT = 1;
    /**
     * In the code here it is read only by setShapeType, to decide whether to remeasure.
     */
    private int shapeType = SHAPE_CIRCLE;


    private AvatarView avatar;
    /**
     * Starts hidden and is shown or hidden only through showPresence.
     */
    protected ImageView mIndicatorView;

    public static final int AVATAR_BORDER_COLOR_WHITE = 0xFFFFFFFF;
    public static final int AVATAR_BORDER_COLOR_GRAY = 0xFFDDDDDD;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs){
        // The avatar receives the same AttributeSet as this layout, so any attributes it
        // understands are applied to it as well.
        avatar = new AvatarView(context, attrs);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        super.addView(avatar, avatarParams);

        mIndicatorView = new ImageView(context);
        mIndicatorView.setVisibility(GONE);

        //By default, set indicator as present online
        setIndicatorImageResource(R.drawable.presence_indicator_online);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Only the anchor corner is set here; the size and margins are set during each measure by
        // setOnlineType.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        super.addView(mIndicatorView, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Left and top padding are each counted twice, so symmetric padding is assumed; e.g. a
        // width of 100 with paddingLeft 10 leaves 80.
        int parent_width = getMeasuredWidth() - getPaddingLeft() * 2;
        int parent_height = getMeasuredHeight() - getPaddingTop() * 2;

        int avatar_size = Math.min(parent_width,parent_height);

        // A measured height of 0 would otherwise give a zero-size avatar, so the size falls back
        // to the padded width.
        if(parent_height == 0)
            avatar_size = parent_width;

        // Runs after super.onMeasure and overrides the avatar's measured size with an exact
        // square.
        avatar.measure(MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(avatar_size, MeasureSpec.EXACTLY));

        setOnlineType();

    }

    /**
     * Uses the full measured size without padding. For a size of 100, the indicator width is 50 -
     * 40 * sin 45° = 21.7, truncated to 21; the radius is 50, and 50 * cos 45° truncates to 35.
     * With a measured indicator width of 21 (half is 10), both margins come to 50 - 35 - 10 = 5,
     * which puts the indicator's center 15 px in from the corner, on the circle.
     */
    protected void setOnlineType(){
        int parent_width = super.getMeasuredWidth();
        int parent_height = super.getMeasuredHeight();

        int avatar_size = Math.min(parent_width,parent_height);

        if(null != mIndicatorView){
            int radius = avatar_size / 2;

            // The params are changed in place, and radiusIndicator is taken from the indicator's
            // measured width in the pass that has just run.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mIndicatorView.getLayoutParams();
            int width = (int)(avatar_size * 0.5f - avatar_size * 0.4f * Math.sin(0.25 * Math.PI));
            params.width = width;
            params.height = width;
            int radiusIndicator = mIndicatorView.getMeasuredWidth() / 2;
            int rightMargin = radius - (int)(radius * Math.cos(0.25* Math.PI)) - radiusIndicator;
            int bottomMargin = radius - (int)(radius * Math.sin(0.25* Math.PI)) - radiusIndicator;
            params.setMargins(0,0,rightMargin,bottomMargin);
        }

    }

    /**
     * Only a change of type triggers an immediate measure, reusing the current measured size as
     * exact specs; no relayout is requested.
     */
    public void setShapeType(int type){
        boolean changed = shapeType != type;
        shapeType = type;
        if(changed) {
            int parent_width = getMeasuredWidth();
            int parent_height = getMeasuredHeight();

            super.measure(MeasureSpec.makeMeasureSpec(parent_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parent_height, MeasureSpec.EXACTLY));
        }
    }

    public void setIndicatorImageResource(int resId){
        mIndicatorView.setImageResource(resId);
    }

    public void setIndicatorColorFilter(ColorFilter cf){
        mIndicatorView.setColorFilter(cf);
    }

    public void setAvatarPicture(String imagePath, String initialAvatarText
    ) {
        setAvatarPicture(imagePath, initialAvatarText, false);
    }

    public void setAvatarPicture(String imagePath, String initialAvatarText, boolean ignoreCache) {
        loadPicture(imagePath, initialAvatarText, R.drawable.user_default_avatar, ignoreCache);
    }

    public void setAvatarPicture2x(String imagePath, String initialAvatarText) {
        setAvatarPicture2x(imagePath, initialAvatarText, false);
    }

    /**
     * Takes the same path as setAvatarPicture, with the same default drawable.
     */
    public void setAvatarPicture2x(String imagePath, String initialAvatarText, boolean ignoreCache){
        loadPicture(imagePath, initialAvatarText, R.drawable.user_default_avatar, ignoreCache);
    }

    public void setAvatarPictureResource(int resId) {
        setAvatarPictureResource(resId, null);
    }

    /**
     * When the text is empty no placeholder is built, and only the resource is passed to the
     * loader.
     */
    public void setAvatarPictureResource(int resId, String initialAvatarText) {
        if(TextUtils.isEmpty(initialAvatarText)){
            MXImageLoader.loadAvatar(avatar, null, resId);
        }else {
            MXImageLoader.loadAvatar(avatar, new AvatarPlaceholder(initialAvatarText), resId);
        }
        avatar.setVisibility(VISIBLE);
    }

    /**
     * With no path, the default resource is used when there is also no text, and an initials
     * placeholder otherwise. With a path, an initials placeholder is built even when the text is
     * empty.
     */
    private void loadPicture(String imagePath, String initialAvatarText, int resourceId, boolean ignoreCache) {
        if(TextUtils.isEmpty(imagePath)) {
            if(TextUtils.isEmpty(initialAvatarText)) {
                MXImageLoader.loadAvatar(avatar, resourceId, null);
            } else {
                MXImageLoader.loadAvatar(avatar, new AvatarPlaceholder(initialAvatarText), null);
            }
        } else {
            MXImageLoader.loadAvatar(avatar, new AvatarPlaceholder(initialAvatarText), imagePath);
        }
        avatar.setVisibility(VISIBLE);
    }

    /**
     * An empty path leaves the current image unchanged, though the avatar is still made visible.
     */
    public void setAvatarPicture(String imagePath) {

        if(!TextUtils.isEmpty(imagePath)) {
            if(null != avatar) {
                MXImageLoader.loadAvatar(avatar, null, imagePath);
            }
        }

        avatar.setVisibility(VISIBLE);
    }


    public void setBorder(int width, int color){

    }

    public void setBorderWidth(int width){
        if(null != avatar){

        }
    }

    public void setCornerRadius(int radius){
        if(null != avatar){

        }
    }

    public void showPresence(boolean bShow){
        if(mIndicatorView != null){
            mIndicatorView.setVisibility(bShow?View.VISIBLE: View.GONE);
        }
    }

    /**
     * The bytes bypass the disk cache and are decoded at 360x360, with an initials placeholder
     * shown while they load.
     */
    public void setImageByte(byte[] data, String initialAvatarText) {
        if(null != avatar) {
            Glide.with(avatar.getContext())
                    .load(data)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).override(360, 360).placeholder(new AvatarPlaceholder(initialAvatarText)))
                    .into(avatar);
        }
    }
}
